/*
 * Starts the Spring application and publishes two beans: a DataSource built from MpaasQueryConfig
 * and a Sql2o that wraps that same DataSource, so both reach the database through one connection
 * source.
 */
package com.minedex.mpaas;

import com.minedex.mpaas.query.conf.MpaasQueryConfig;

import javax.sql.DataSource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.sql2o.Sql2o;

/**
 * 程序入口; MongoDB的客户端由MongodbConfiguration建立
 */
@SpringBootApplication(exclude = MongoAutoConfiguration.class)
public class MpaasApplication {

    public static void main(String[] args) {
        SpringApplication.run(MpaasApplication.class, args);
    }

    /**
     * 数据源, 密码经MpaasQueryConfig解密({AES}...)
     */
    @Bean
    public DataSource dataSource(MpaasQueryConfig config) {
        // URL, user name and driver class are read from public config fields, while the password
        // is taken only through getPassword().
        return DataSourceBuilder.create().url(config.dbUrl).username(config.dbUsername)
                .password(config.getPassword()).driverClassName(config.dbDriverClassName).build();
    }

    @Bean
    public Sql2o sql2o(DataSource dataSource) {
        // Spring injects the dataSource bean defined above, so Sql2o statements run with the same
        // database settings.
        return new Sql2o(dataSource);
    }
}
