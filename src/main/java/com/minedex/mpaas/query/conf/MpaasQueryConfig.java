/*
 * Binds query, datasource, security and export settings from Spring properties into public fields,
 * and each key has a default used when the property is absent. A few values are also derived from
 * these settings. getDBVendor falls back to sniffing the JDBC URL, and getVariableFormat picks the
 * placeholder syntax from the adapter setting. getPassword decodes an AES-prefixed password, and
 * isSqlDatabase tells the adapter layer whether it talks to a SQL store.
 */
package com.minedex.mpaas.query.conf;

import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.query.util.CryptoUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MpaasQueryConfig {

    @Value("${mpaas.query.dbvendor:}")
    public String DB_VENDOR;

    @Value("${mpaas.query.pagesize:20}")
    public Integer PAGE_SIZE;

    /**
     * Compared case-insensitively by the factories and helpers against sql2o, mybatis and nosql;
     * defaults to mybatis.
     */
    @Value("${mpaas.query.dbadatper:mybatis}")
    public String DB_ADAPTER;


    @Value("${mpaas.query.druidadmin:}")
    public String druidAdmin;


    @Value("${mpaas.query.druidpassword:}")
    public String druidPassword;

    @Value("${spring.datasource.url:}")
    public String dbUrl;

    @Value("${spring.datasource.database:}")
    public String dbDatabase;

    @Value("${spring.datasource.username:}")
    public String dbUsername;

    @Value("${spring.datasource.password:}")
    public String dbPassword;

    @Value("${spring.datasource.driver-class-name:oracle.jdbc.driver.OracleDriver}")
    public String dbDriverClassName;

    @Value("${spring.datasource.initialSize:2}")
    public int dbInitialSize;

    @Value("${spring.datasource.filters:stat,wall}")
    public String dbFilters;

    @Value("${spring.datasource.jndi:none}")
    public String dbJndi;


    //未配置时每次启动随机生成
    @Value("${mpaas.query.rowid.secret:#{T(java.util.UUID).randomUUID().toString()}}")
    public String rowIdSecret;


    @Value("${mpaas.query.security.mode:header}")
    public String securityMode;

    @Value("${mpaas.query.security.userHeaderName:uid}")
    public String userHeaderName;


    @Value("${mpaas.mode:PROD}")
    public String runMode;

    @Value("${mpaas.errorMessage:系统出错请联系管理员}")
    public String humanMessage;


    @Value("${mpaas.security:false}")
    public boolean useSecurity;

    @Value("${mpaas.security.public:}")
    public String publicFilter;

    @Value("${mpaas.export.pagesize:200}")
    public Integer exportPageSize;

    @Value("${mpaas.query.tenantEnable:false}")
    public Boolean tenantEnable;

    @Value("${mpaas.query.camelConvert:true}")
    public Boolean camelConvert;


    public String getDBVendor(){
       if (MpaasUtil.strEmpty(DB_VENDOR)){
           if (dbUrl!=null&&dbUrl.toLowerCase().contains("oracle")){
               return "oracle";
           }else {
               return "mysql";
           }
       }
       return DB_VENDOR;
    }

    /**
     * Placeholder pattern for generated SQL: with the mybatis adapter a field x becomes
     * #{params.x}, otherwise it becomes :x.
     */
    public String getVariableFormat(){
        String fmt=":%s";
        if ("mybatis".equalsIgnoreCase(DB_ADAPTER)  ){
             fmt="#{params.%s}";
        }
        return fmt;
    }

    /**
     * Values prefixed with {AES} are decoded after dropping the five-character prefix; anything
     * else, including null, is returned as it is.
     */
    public String getPassword(){
        if (dbPassword!=null&&dbPassword.startsWith("{AES}")){
            return CryptoUtil.AESDecode(dbPassword.substring(5));
        }
        return dbPassword;
    }

    /**
     * Only the nosql adapter counts as non-SQL; an unknown or null adapter name still counts as
     * SQL.
     */
    public boolean isSqlDatabase(){
        return !"nosql".equalsIgnoreCase(this.DB_ADAPTER);
    }

}
