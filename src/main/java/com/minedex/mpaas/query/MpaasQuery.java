/*
 * Builds and runs database statements through a stateful, chainable builder. Callers chain
 * condition, field, paging, variable and grouping calls that collect in instance fields, then call
 * a terminal method such as doQuery, doPageQuery, doUpdate, doDelete, doInsert, doExport or
 * doMerge. The typed terminal methods bind a POJO class to read table and column metadata, add
 * tenant and soft-delete conditions in preQuery, and, for SQL adapters, render SQL text and a
 * parameter list through the dialect. Everything is then packed into a QueryInfo, passed through
 * the plugin list and handed to the database adapter. The query, update and delete terminals end
 * with clear(), which resets most builder state so the instance can be reused; schema, pageSize,
 * softDeleteEnable, ignoreEmptyString and the plugin list survive it.
 */
package com.minedex.mpaas.query;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.log.messages.MessageKeys;
import com.minedex.mpaas.pojo.PojoCache;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.ClauseSQL;
import com.minedex.mpaas.query.db.ConjunctionPosition;
import com.minedex.mpaas.query.db.DatabaseAdapter;
import com.minedex.mpaas.query.db.DatabaseAdapterFactory;
import com.minedex.mpaas.query.db.Dialect;
import com.minedex.mpaas.query.db.DialectFactory;
import com.minedex.mpaas.query.db.PageQueryResult;
import com.minedex.mpaas.query.db.Parameter;
import com.minedex.mpaas.query.excel.MpaasExcel;
import com.minedex.mpaas.query.drill.InsertDrill;
import com.minedex.mpaas.query.drill.QueryDrill;
import com.minedex.mpaas.query.executor.ExecuteResult;
import com.minedex.mpaas.query.executor.InsertExecutor;
import com.minedex.mpaas.query.link.LinkHandler;
import com.minedex.mpaas.query.model.BasePojo;
import com.minedex.mpaas.query.model.MpaasBasePojo;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.model.RowData;
import com.minedex.mpaas.query.plugin.Plugin;
import com.minedex.mpaas.query.session.MpaasSession;
import com.minedex.mpaas.query.util.MpaasQueryUtil;
import com.minedex.mpaas.query.util.SQLUtil;
import com.minedex.mpaas.query.util.TypeUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * MpaasQuery，通过API方式进行数据库查询
 */
@Component
@Scope("prototype")
public class MpaasQuery {
    /**
     * Filled by sql() or by buildSelectSql; buildQuerySql overwrites it with the rendered select
     * text, which is why doExport saves it and restores it before each page.
     */
    private String sql;//外部传入的Sql文本
    /**
     * When set, buildQuerySql embeds the final query in this text, replacing every $sql token with
     * the query in parentheses.
     */
    private String templateSql;//模板SQL
    /**
     * When set, buildCountSql uses it instead of the select SQL as the base of the count query.
     */
    private String countSQL;//外部传入的countSql文本
    /**
     * A null page turns off dialect paging in buildQuerySql; clear() resets it to null, but
     * pageSize keeps its value.
     */
    private Integer page;//分页-当前页
    private Integer pageSize;//每页的记录数
    private String table;//数据库表名
    private Object pojo;//bind的单个实体
    private Class pojoClazz;//bind单个POJO时的类型
    private Boolean upper2Underline;//是否转换大写为下划线
    /**
     * Copied into each Clause when the clause is created, so or() and and() only affect conditions
     * added after the call.
     */
    private String clauseConjuction = "and";//分组连接符 and/or
    private String excelFileName;//导出excel的文件名
    private Integer rowVersion;//行版本号

    private String viewName;//使用了@SQL的POJO，可以通过viewName获触发已注册的sql语句进行查询，sql语句中的#参数会自动转换为变量


    private boolean viewQueryMode = false;//是否是view查询模式,如果使用了@SQL注解的sql语句，则需要设为true
    private boolean fullUpdate = true;//是否进行全字段更新，默认是全字段更新

    /**
     * Clauses keep a position number, which group and conjunction markers in groupConIndex refer
     * to.
     */
    private List<Clause> clauses = new ArrayList<Clause>();//条件子句
    /**
     * Filled as a side effect of rendering SET and WHERE text, so it must be emptied before the
     * same conditions are rendered again, as the paging and export loops do.
     */
    private List<Parameter> params = new ArrayList<Parameter>();//条件子句参数

    /**
     * Each entry carries either a value to bind or a tag holding literal SET text such as "name =
     * null".
     */
    private List<Clause> updateField = new ArrayList<Clause>();//更新字段 +参数信息

    private List<Parameter> orderby = new ArrayList<Parameter>();//排序字段

    /**
     * Filled by setVar and setOriginVar; each entry replaces "#field" text in the SQL and
     * contributes a parameter ahead of the where parameters.
     */
    private List<Clause> variables = new ArrayList<Clause>();//变量替换，此内容会在sql中查找#参数并替换为变量值

    /**
     * Created lazily by getSelectFields; when empty at build time, buildFinalSelectFields fills it
     * with the default columns, so after one build it holds the resolved column list.
     */
    private Set<String> selectFields;//查询字段
    private Set<String> unSelectFields;//排除查询字段
    private Set<String> includeFields;//导出时InCLUDE字段
    private Set<String> excludeFields;//导出时EXCLUDE字段

    private String groupby;//groupby
    private String distinct;//distinct
    private Dialect dialect;//dialect
    private DatabaseAdapter dbAdapter;//数据库适配器
    /**
     * Explicit list for partial updates; when empty, getUpdateFieldNames derives it from
     * updateField.
     */
    private String[] updateFieldNames;//指定更新的字段
    private String rowid;//rowid

    /**
     * Looked up once by getPojoMetaInfo and reused until clear() or buildFromQueryInfo replaces
     * it, so a second bind with another class does not refresh it.
     */
    private PojoMeta pojoInfo;//POJO的注解元信息
    /**
     * Markers recorded between clause calls; each has a hit flag set when rendered so it is
     * emitted once, and callers reset the flags before rendering the same where clause again.
     */
    private List<ConjunctionPosition> groupConIndex = new ArrayList<ConjunctionPosition>();//分组索引

    /**
     * Guards against replacing view references twice when buildSelectSql runs again on the already
     * converted sql, as it does for the count query.
     */
    private boolean viewConverted = false;//viewName已转换成sql后不需要再转换

    private MpaasQueryConfig config;//默认配置参数
    private SWordLogger logger;
    /**
     * Advanced for each stored clause and for each clause dropped because all its values were
     * null, so markers recorded by conjuctionAnd, groupBegin and groupEnd keep their place in the
     * call sequence.
     */
    private int clausePosition = 0;//条件子句位置计数
    /**
     * Null means bind takes the value from the POJO metadata; calling tenant() or noTenant()
     * before bind makes the explicit choice win.
     */
    private Boolean tenantEnable;//是否使用租户
    private String tenantId;//租户ID

    /**
     * Not touched by clear(), so disableSoftDelete stays in force for later deletes on this
     * instance; it does not change the state filter that queries add.
     */
    private Boolean softDeleteEnable = true;//是否使用软删除

    private List<Plugin> plugins;//插件序列

    private String schema;

    /**
     * When true, preHandleValue treats a single blank string like a missing value, so no condition
     * is added.
     */
    private Boolean ignoreEmptyString = true;//是否忽略空字符串

    /**
     * Builds the dialect and adapter from their factories; plugins stays null here, so
     * buildQueryInfo runs no plugins for instances made this way.
     */
    @Autowired
    public MpaasQuery(DialectFactory dialectFactory, DatabaseAdapterFactory databaseAdapterFactory, MpaasQueryConfig config, SWordLogger logger) {
        this.dialect = dialectFactory.buildDatabaseDialect();
        this.dbAdapter = databaseAdapterFactory.buildDatabaseAdapter();
        this.config = config;
        this.logger = logger;
        pageSize(this.config.PAGE_SIZE);
    }

    /**
     * Returns a new instance sharing the dialect, adapter, config, logger and plugin list, but
     * none of the pending conditions, table or POJO binding; pageSize returns to the configured
     * default.
     */
    @Override
    public MpaasQuery clone() {
        return new MpaasQuery(this.dialect, this.dbAdapter, this.config, this.logger, plugins);
    }

    /**
     * Used by clone() and by callers that already hold the collaborators; unlike the injected
     * constructor it takes a plugin list.
     */
    public MpaasQuery(Dialect dialect, DatabaseAdapter dbAdapter,
                      MpaasQueryConfig config, SWordLogger logger, List<Plugin> plugins) {
        this.dialect = dialect;
        this.dbAdapter = dbAdapter;
        this.config = config;
        this.logger = logger;
        this.plugins = plugins;
        pageSize(this.config.PAGE_SIZE);
    }


    /**
     * @param name  字段名称
     * @param op    操作符
     * @param value 可变参数
     * @return
     */
    public MpaasQuery addClause(String name, String op, Object... value) {
        // Plain form of the condition builder, with the negation flag false.
        return addClause(false, name, op, value);
    }

    /**
     * @param reverse 是否取反
     * @param name    字段名称
     * @param op      操作符
     * @param value   可变参数
     * @return
     */
    public MpaasQuery addClause(Boolean reverse, String name, String op, Object... value) {
        // fix value==null
        value = preHandleValue(value);

        // The null-test operators take no value, so the value checks below apply only to the other
        // operators.
        if (!"is null".equals(op) && !"is not null".equals(op)
                && !"var is null".equals(op) && !"var is not null".equals(op)
        ) {
            // A null array here means the value was null or blank after preHandleValue, so the
            // condition is dropped and clausePosition is left unchanged.
            if (value == null) {
                // do nothing;
                return this;
            }
            boolean bok = false;
            for (Object ob : value) {
                if (ob != null) {
                    bok = true;
                }
            }

            // Several values that are all null, or an empty array such as from in(field,
            // emptyList), also drop the condition, but advance clausePosition so later markers
            // stay aligned.
            if (!bok) {
                clausePosition++;
                //直接返回this
                return this;
            }
        }

        //支持between
        if ("between".equals(op)) {
            //给value 加上NULL值处理
            value = (value == null ? null : (value != null && value.length == 0 ? null : value));
            // Example: between("age", 18, 30) adds age >= 18 and age < 30, so the upper bound is
            // exclusive; with a null end the second addClause receives null and only the lower
            // bound is added.
            Object begin = value == null ? null : value[0];
            Object end = value == null || value.length == 1 ? null : value[1];
            //如果值不合法，也不影响结果
            addClause(name, ">=", begin);
            addClause(name, "<", end);
        } else {
            // The clause takes the current clauseConjuction, which is why or() must be called
            // before the condition it should join.
            addClause(new Clause(reverse, name, op, clauseConjuction, value));
        }

        return this;
    }

    /**
     * Turns a single null into a null array and, when ignoreEmptyString is on, a single string of
     * only whitespace too; for example eq("name", "  ") then adds nothing. Arrays with two or more
     * values pass through unchanged.
     */
    private Object[] preHandleValue(Object... value) {
        if (value != null && value.length == 1 && value[0] == null) {
            return null;
        }

        if (value != null && value.length == 1 && value[0] instanceof String) {
            String s = (String) value[0];
            if (ignoreEmptyString && s != null && s.trim().length() == 0)
                value = null;
        }
        return value;
    }

    /**
     * @param name  字段名称
     * @param op    操作符
     * @param value 主键id，并且是需要解码
     * @return
     */
    public MpaasQuery addRowIdClause(String name, String op, String value) {
        // The value is decrypted with the configured row-id secret and added as a String
        // condition.
        return addClause(name, op, decryptRowId(value, String.class));
    }

    public MpaasQuery rowid(String field, String rowid) {
        // Decrypts by default, so the rowid passed in is expected in its encrypted form.
        return rowid(field, rowid, true);
    }

    /**
     * Stores the raw rowid for QueryInfo and adds an equality condition on field, using the
     * decrypted value when decrypt is true.
     */
    public MpaasQuery rowid(String field, String rowid, boolean decrypt) {
        this.rowid = rowid;
        if (decrypt) {
            return addClause(field, "=", decryptRowId(rowid, String.class));
        }
        return addClause(field, "=", rowid);
    }

    public MpaasQuery rowid(String rowid) {
        this.rowid = rowid;

        // Uses the column "id" and no decryption, so the rowid is matched as given.
        return rowid("id", rowid, false);
    }

    public MpaasQuery sql(String sql) {
        this.sql = sql;
        return this;
    }

    public MpaasQuery table(String table) {
        this.table = table;
        return this;
    }

    public MpaasQuery view(String viewName) {
        this.viewName = viewName;
        return this;
    }

    public MpaasQuery viewQueryMode(boolean enable) {
        this.viewQueryMode = enable;
        return this;
    }

    public MpaasQuery countSql(String sql) {
        this.countSQL = sql;
        return this;
    }

    public MpaasQuery page(Integer page) {
        this.page = page;
        return this;
    }


    /**
     * Both constructors call this with the configured PAGE_SIZE; clear() leaves it alone.
     */
    public MpaasQuery pageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Switches to partial update. A null or empty-string value becomes the literal tag "field =
     * null", which is written into the SET text instead of being bound; for example update("name",
     * "") renders set name = null.
     */
    public MpaasQuery update(String field, Object value) {
        this.fullUpdate = false;

        String tag = null;

        if (value == null || (value instanceof String && ((String) value).length() == 0)) {
            tag = field + " = null";
        }

        return update(field, value, tag);
    }

    /**
     * Re-adds a clause made from POJO metadata, keeping a tagged clause as literal SET text and
     * binding the value otherwise.
     */
    private void update(Clause clause) {
        if (clause.getTag() != null) {
            update(clause.getField(), null, clause.getTag());
        } else {
            update(clause.getField(), clause.getValue(), null);
        }
    }

    //重载
    private MpaasQuery update(String field, Object value, Object tag) {
        // Counts earlier update and where clauses on the same field; with a count n above zero the
        // placeholder gets the suffix _n. For example eq("status", 1) then update("status", 2)
        // gives the update clause its default variable name plus "_1", so the two bound values do
        // not share a name.
        int index = 0;
        Clause c = null;
        Clause clause = new Clause(field, value);
        clause.setTag(tag);
        for (int i = 0; i < updateField.size(); i++) {
            c = updateField.get(i);

            if (c.getField() != null && c.getField().equals(clause.getField())) {
                index++;
            }

        }
        for (Clause w : clauses) {
            if (w.getField().equals(clause.getField())) {
                index++;
            }
        }

        if (index > 0) {
            clause.setVariable(clause.getVariable() + "_" + index);
        }

        updateField.add(clause);
        return this;
    }


    /**
     * Names the columns for a partial update; doUpdate passes them to the metadata when building
     * SET clauses from the bound pojo.
     */
    public MpaasQuery update(String[] fields) {
        this.updateFieldNames = fields;
        this.fullUpdate = false;
        return this;
    }

    public MpaasQuery update(List<String> fields) {
        return update(fields.toArray(new String[fields.size()]));
    }

    public MpaasQuery version(Integer rowVersion) {
        this.rowVersion = rowVersion;
        return this;
    }

    /**
     * A Class argument goes to bind(Class). A Collection is kept as the pojo for a batch insert
     * and the class of its first element is bound; an empty collection binds no class, and
     * doInsert then returns an empty list.
     */
    public MpaasQuery bind(Object pojo) {
        if (pojo instanceof Class) {
            return bind((Class) pojo);
        }
        this.pojo = pojo;
        if (isBatchInsert()) {
            //bind batch insert pojo class
            return ((Collection) pojo).isEmpty() ? this : bind(((Collection) pojo).toArray()[0].getClass());
        }

        // A single object binds its runtime class.
        return bind(this.pojo.getClass());
    }


    public MpaasQuery bind(Class pojoClazz) {
        // Basic types such as Long are not POJOs, so a call like doQuery(Long.class) binds no
        // metadata and builds plain SQL.
        if (TypeUtil.isBasicType(pojoClazz)) {
            //如果不是POJO类型的返回类型，就不绑定CLass
            return this;
        }

        // Table, upper2Underline and tenantEnable below are filled only while still null, so
        // values set before bind take precedence over the metadata.
        this.pojoClazz = pojoClazz;
        PojoMeta pm = getPojoMetaInfo();

        if (table == null) {
            table = pm.getTableName();
        }

        if (upper2Underline == null) {
            upper2Underline = pm.getUpper2Underline();
        }

        if (tenantEnable == null) {
            tenantEnable = pm.isTenantEnable();
        }

        return this;
    }


    /**
     * Returns null until a class is bound, which callers such as buildWhereClause use to skip
     * field-name mapping.
     */
    private PojoMeta getPojoMetaInfo() {
        if (pojoClazz == null) return null;

        if (pojoInfo != null) return pojoInfo;

        // A RowData pojo gets metadata built from that instance, since its fields belong to the
        // row rather than the class; other classes share the PojoCache entry keyed by class name.
        if (pojo != null && pojo instanceof RowData) {
            pojoInfo = new PojoMeta(pojo);
        } else {
            pojoInfo = PojoCache.cache().get(pojoClazz.getName(), pojoClazz);
        }

        return pojoInfo;
    }

    private void addClause(Clause clause) {

        // buildFromQueryInfo can replace the list, so it is recreated here if that left it null.
        if (clauses == null) {
            clauses = new ArrayList<Clause>();
        }

        // Same suffix rule as for update clauses: every earlier where or update clause on this
        // field adds one, so the second eq on "age" gets the default variable name plus "_1".
        int index = 0;
        Clause c = null;
        for (int i = 0; i < clauses.size(); i++) {
            c = clauses.get(i);

            if (c.getField().equals(clause.getField())) {
                index++;
            }
        }

        for (int i = 0; i < updateField.size(); i++) {
            c = updateField.get(i);
            if (c.getField().equals(clause.getField())) {
                index++;
            }
        }

        if (index > 0) {
            clause.setVariable(clause.getVariable() + "_" + index);
        }
        // Positions are taken in call order and match the clausePosition values stored in group
        // and conjunction markers.
        clause.setPosition(clausePosition++);
        clauses.add(clause);
    }

    /**
     * 普通查询，单个对象返回
     *
     * @param result
     */
    public <T> List<T> doQuery(Class<T> result) {
        // 绑定POJO
        bind(result);

        // 查询前准备
        preQuery();

        // 数据库查询
        String query = null;
        List<Parameter> parameters = null;
        // For adapters that are not SQL based, query and parameters stay null and the adapter
        // works from the QueryInfo alone.
        if(isSqlDatabase()) {
            query = buildQuerySql(page, pageSize);
            parameters = buildParameter();
        }

        // 执行查询
        QueryInfo queryInfo = buildQueryInfo();
        List<T> rs = queryInfo.getDbAdapter().executeQuery(queryInfo, query, parameters, result);

        // 查询后处理
        rs = postQuery(rs);
        // clear() runs before join, which only needs the local result list.
        clear();

        return join(rs, null).getTable();
    }

    /**
     * 普通查询，返回Map的集合，不推荐
     * <p>
     * 尽量使用doQuery(Class<T> result)方法代替.避免泛型问题
     */

    public List<Map<String, Object>> doQuery() {
        // 执行前操作
        preQuery();

        // 数据库查询
        String query = null;
        List<Parameter> parameters = null;

        if(isSqlDatabase()) {
            query = buildQuerySql(page, pageSize);

            parameters = buildParameter();
        }

        // 执行查询
        QueryInfo queryInfo = buildQueryInfo();
        List<Map<String, Object>> rs =
                queryInfo.getDbAdapter().executeQueryAsList(buildQueryInfo(), query, parameters);
        clear();
        return join(rs, null).getTable();
    }

    /**
     * Passes the rows to LinkHandler.loadLinkData, taking them from the page result when data is
     * null, then wraps data and page result in one ExecuteResult.
     */
    protected ExecuteResult join(List data, PageQueryResult pageResult) {
        List<Object> row = (data == null ? pageResult.getResult() : data);
        LinkHandler.build().loadLinkData(row);

        ExecuteResult result = new ExecuteResult();
        result.setPageQueryResult(pageResult);
        result.setTable(data);

        return result;
    }

    /**
     * Runs the full query with the current paging settings and returns the first row, or null when
     * nothing matched.
     */
    public <T> T doQueryFirst(Class<T> result) {
        List<T> rs = doQuery(result);
        if (rs == null || rs.size() == 0) {
            return null;
        }
        return rs.get(0);
    }

    public Map<String, Object> doQueryFirst() {
        List<Map<String, Object>> rs = doQuery();
        if (rs == null || rs.size() == 0) {
            return null;
        }
        return rs.get(0);
    }


    /**
     * 分页查询
     */
    public PageQueryResult doPageQuery() {
        // Uses the page and pageSize already set on the builder.
        return doPageQuery(page, pageSize);
    }

    public PageQueryResult doPageQuery(Integer page) {
        this.page = page;
        return doPageQuery(this.page, pageSize);
    }

    /**
     * When a class was bound earlier, the typed variant handles the rest of the work; otherwise
     * rows come back as maps.
     */
    public PageQueryResult doPageQuery(Integer page, Integer pageSize) {
        preQuery();

        this.pageSize = pageSize;
        this.page = page;

        if (pojoClazz != null) {
            return doPageQuery(this.page, this.pageSize, pojoClazz);
        }

        String query = buildQuerySql(this.page, this.pageSize);

        PageQueryResult pageQueryResult = new PageQueryResult<>();
        //执行SQL
        QueryInfo queryInfo = buildQueryInfo();
        pageQueryResult.setResult(queryInfo.getDbAdapter().executeQueryAsList(
                queryInfo, query, buildParameter()));

        //排除Limit后的参数
        params.clear();

        //需要注意结合查询
        for (ConjunctionPosition p : groupConIndex) {
            p.setHit(false);
        }

        // The count query omits order by, since buildCountSql renders the where clause without
        // ordering.
        String sql = buildCountSql();

        QueryInfo q = buildQueryInfo();
        // The "count" tag marks this QueryInfo as the count step of a paged query.
        q.setTag("count");
        List<Long> count = queryInfo.getDbAdapter().executeQuery(q, sql, buildParameter(), Long.class);

        if (count != null && count.size() > 0) {
            pageQueryResult.setCount(count.get(0));
        }

        clear();
        return join(null, pageQueryResult).getPageQueryResult();
    }

    /**
     * @param result 分页参数，结果的POJO类型
     * @param <T>
     * @return
     */
    public <T> PageQueryResult<T> doPageQuery(Class<T> result) {
        return doPageQuery(page, pageSize, result);
    }

    public <T> PageQueryResult<T> doPageQuery(Integer page, Class<T> result) {
        this.page = page;
        return doPageQuery(this.page, pageSize, result);
    }

    /**
     * Binds the class, runs the page query with postQuery applied, then a count query with the
     * same conditions; a count comes back only if the adapter returns at least one value.
     */
    public <T> PageQueryResult<T> doPageQuery(Integer page, Integer pageSize, Class<T> result) {
        // bind POJO
        bind(result);

        preQuery();

        this.pageSize = pageSize;
        this.page = page;

        String query = null;
        List<Parameter> parameters = null;
        if(isSqlDatabase()){
            //执行SQL
            query = buildQuerySql(this.page, this.pageSize);
            parameters = buildParameter();
        }
        PageQueryResult<T> pageQueryResult = new PageQueryResult<>();
        QueryInfo queryInfo = buildQueryInfo();
        pageQueryResult.setResult(postQuery(queryInfo.getDbAdapter()
                .executeQuery(queryInfo, query, parameters, result)));

        //排除Limit后的参数
        params.clear();

        //需要注意结合查询
        for (ConjunctionPosition p : groupConIndex) {
            p.setHit(false);
        }

        //执行sql
        String cntSql = null;
        // For adapters that are not SQL based, cntSql stays null and parameters keeps its value
        // from the page query, so the adapter counts from the QueryInfo tagged "count".
        if(isSqlDatabase()){
            cntSql = buildCountSql();
            parameters = buildParameter();
        }
        QueryInfo q = buildQueryInfo();
        q.setTag("count");
        List<Long> count = queryInfo.getDbAdapter().executeQuery(q, cntSql, parameters, Long.class);
        if (count != null && count.size() > 0) {
            pageQueryResult.setCount(count.get(0));
        }

        //清除缓存参数数据
        clear();
        return join(null, pageQueryResult).getPageQueryResult();
    }

    //删除方法
    public Integer doDelete() {
        // With soft delete on for the bound class, the rows are marked disabled by an update
        // instead of being removed.
        if (softDeleteEnable()) {
            return softDelete();
        }

        String query = null;
        List<Parameter> parameters = null;
        if(isSqlDatabase()){
            query = buildDeleteSql();
            parameters = buildParameter();
        }

        // The delete goes through the adapter that was set at construction, not the one returned
        // by the plugins in QueryInfo.
        Integer effectRows = dbAdapter.executeDelete(buildQueryInfo(), query, parameters);
        clear();

        return effectRows;
    }

    public Integer doDelete(Object pojo) {
        bind(pojo);
        return doDelete();
    }

    /**
     * @param pojo
     * @return
     */
    public Integer doUpdate(Object pojo) {
        // Binding first lets the update find the row id and the SET fields from the object.
        bind(pojo);
        return doUpdate();
    }

    public Integer doUpdate() {
        boolean valid = false;
        // Without explicit conditions the row is found from the bound pojo: a BasePojo pojoId is
        // used first and decrypted through rowid, otherwise the value of the metadata id field is
        // matched as is. With neither, UPDATE_NO_WHERE is thrown, so an update never runs without
        // a where clause.
        if (clauses.size() == 0) {
            if (pojo != null) {
                PojoField idField = getPojoMetaInfo().getRowIdField();
                if (pojo instanceof BasePojo && ((BasePojo) pojo).pojoId() != null) {
                    rowid(idField.getField().getName(), (String) ((BasePojo) pojo).pojoId());
                    valid = true;
                }

                Object value = idField == null ? null : idField.getValue(pojo);
                if (!valid && idField != null && value != null) {
                    eq(idField.getFieldName(), value);
                    valid = true;
                }
            }

            if (!valid) {
                throw MpaasRuntimeException.fromCode(MessageKeys.UPDATE_NO_WHERE);
            }
        }


        //get update Pojo fields
        if (pojo != null) {
            PojoMeta pm = getPojoMetaInfo();
            // getUpdateFieldNames runs before updateField.clear(), so fields named through
            // update(field, value) still choose the columns, while the SET clauses used come from
            // updateActionInit.
            List<Clause> cls = pm.updateActionInit(pojo, getUpdateFieldNames());
            updateField.clear();
            for (Clause c : cls) {
                // Re-adding through update(Clause) recomputes the placeholder suffixes against the
                // where clauses already present.
                update(c);
            }
        }

        String query = null;
        List<Parameter> parameters = null;
        if(isSqlDatabase()){
            // The SET text is rendered before the where text, so params holds the SET values
            // first, matching placeholder order; buildParameter then finds params non-empty and
            // does not render again.
            query = buildUpdateSql();
            parameters = buildParameter();
        }
        int effectRows = dbAdapter.executeUpdate(buildQueryInfo(), query, parameters);

        clear();
        return effectRows;
    }


    public Object doInsert() {
        // An empty batch skips the executor and returns an empty list, but still resets the
        // builder.
        if (isBatchInsert() && ((Collection) pojo).isEmpty()) {
            clear();
            return new ArrayList<>();
        }
        // InsertExecutor works from the QueryInfo alone; afterwards InsertDrill receives the
        // inserted objects, with a single pojo wrapped in a one-element list.
        InsertExecutor executor = new InsertExecutor();
        ExecuteResult result = executor.execute(buildQueryInfo());
        new InsertDrill(this, getPojoMetaInfo(), isBatchInsert() ? (Collection) pojo : Arrays.asList(pojo)).drill();
        clear();
        return result.getData();
    }


    public Object doInsert(Object pojo) {
        bind(pojo);
        return doInsert();
    }


    /**
     * The collection is bound as a batch, so doInsert takes the batch path.
     */
    public Object doBatchInsert(Collection pojo) {
        bind(pojo);
        return doInsert();
    }


    //通过HTTP下载导出的Excel文件

    public MpaasQuery doExport(HttpServletResponse response, Class pojo) {
        return doExport(response, pojo, config.exportPageSize);
    }

    /**
     * The file name defaults to excel.xlsx and gets the .xlsx suffix added when missing; it is not
     * reset by clear(), so it carries over to later exports.
     */
    public MpaasQuery doExport(HttpServletResponse response, Class pojo, Integer pageSize) {
        if (excelFileName == null) {
            excelFileName = "excel.xlsx";
        }

        if (!excelFileName.endsWith(".xlsx")) {
            excelFileName += ".xlsx";
        }
        response.setContentType("application/octet-stream");//设置响应内容类型
        try {
            // Re-reads the UTF-8 bytes of the name as ISO-8859-1, so the header carries the raw
            // UTF-8 bytes of a non-ASCII file name.
            String f = new String(excelFileName.getBytes("UTF-8"), "ISO8859_1");
            response.setHeader("Content-Disposition", "attachment;filename=" + f);//设置响应头信息
            doExport(response.getOutputStream(), pojo, pageSize);
            return this;
        } catch (Exception ex) {
            // Any failure, including from writing the workbook, is rethrown wrapped in
            // MpaasRuntimeException.
            throw new MpaasRuntimeException(ex);
        }
    }

    public MpaasQuery doExport(OutputStream os, Class pojo) {
        return doExport(os, pojo, config.exportPageSize);
    }

    /**
     * Reads page after page from page 1 until a page comes back empty. With pageSize 500 and 1200
     * matching rows, pages 1 to 3 export 500, 500 and 200 rows and page 4 ends the loop, so four
     * queries run.
     */
    public MpaasQuery doExport(OutputStream os, Class pojo, Integer pageSize) {
        bind(pojo);
        preQuery();
        PojoMeta pm = getPojoMetaInfo();

        MpaasExcel me = new MpaasExcel<>(os, pm, includeFields, excludeFields);
        int currentPage = 1;

        // buildQuerySql overwrites sql, so the value set by the caller is kept here and restored
        // for every page.
        String tmp = sql;
        while (true) {
            //导出直接走SQL查询
            this.pageSize = pageSize;
            this.page = currentPage;
            String query = buildQuerySql(this.page, this.pageSize);

            List<Object> result = dbAdapter.executeQuery(buildQueryInfo(),
                    query, buildParameter(), pojo);
            if (result == null || result.size() == 0) {
                break;
            } else {
                me.export(result);
            }
            //next page
            currentPage++;
            // Restoring sql and the view flag, emptying params and resetting the marker hit flags
            // make the next page render the same conditions again with a fresh parameter list.
            sql = tmp;
            viewConverted = false;
            params.clear();
            for (ConjunctionPosition p : groupConIndex) {
                p.setHit(false);
            }
        }
        me.finish();
        clear();
        return this;
    }

    //构建Sql
    private String buildQuerySql(Integer page, Integer pageSize) {
        // buildSelectSql also applies view and variable conversion, and the result replaces the
        // sql field.
        sql = buildSelectSql();

        String s = sql + " " + buildWhereClause();
        if (page != null && pageSize != null) {
            // Paging is applied by the dialect only when both page and pageSize are non-null.
            s = dialect.buildPageQuery(s, page, pageSize);
        }

        //可在开发中，通过模板SQL注入业务逻辑，但是不能影响最终的结果集字段

        if (templateSql != null) {
            // The pattern matches the literal text $sql, and quoteReplacement keeps any $ or
            // backslash in the query from being read as a group reference. Example: "select * from
            // $sql t" becomes "select * from (select ... where ...) t".
            s = templateSql.replaceAll("\\$sql", Matcher.quoteReplacement("(" + s + ")"));  //增加模板SQL字段，其中$sql会被前面的查询语句替代
        }

        return s;
    }

    //排序
    public MpaasQuery orderBy(String field, String type) {
        // The field name is mapped to its column through the metadata when a class is bound; the
        // direction text is written as given.
        orderby.add(new Parameter(field, type));
        return this;
    }

    //排序(可指定中文排序)
    public MpaasQuery orderBy(String field, String type,Boolean chineseOrder) {
        // When chineseOrder is true the column is wrapped in CONVERT(... USING gbk), the MySQL
        // form that sorts Chinese text by its GBK encoding.
        orderby.add(new Parameter(field, type,chineseOrder));
        return this;
    }

    //分组
    public MpaasQuery groupBy(String field) {
        // The text is appended after the where clause as is, without field-name mapping.
        this.groupby = field;
        return this;
    }

    private String buildCountSql() {
        String s;
        if (countSQL == null) {
            sql = buildSelectSql();
            s = sql + " " + buildWhereClause(false);
        } else {
            s = countSQL + " " + buildWhereClause(false);
        }

        // Wraps the query as a derived table; for example "select a from t where (x=?)" becomes
        // "select count(1)l from(select a from t where (x=?))y", where l and y are aliases.
        s = String.format("select count(1)l from(%s)y", s);

        return s;
    }

    //delete sql 语句
    private String buildDeleteSql() {
        // Deletes without a table name are refused with NO_TABLE_NAME rather than sending an empty
        // target to the database.
        if (MpaasUtil.strEmpty(getTableName())) {
            throw MpaasRuntimeException.fromCode(MessageKeys.NO_TABLE_NAME);
        }
        return String.format("delete from %s %s", getTableName(), buildWhereClause());
    }

    //update sql 语句
    private String buildUpdateSql() {
        if (MpaasUtil.strEmpty(getTableName())) {
            throw MpaasRuntimeException.fromCode(MessageKeys.NO_TABLE_NAME);
        }
        // String.format arguments are evaluated left to right, so SET parameters enter params
        // before WHERE parameters.
        return String.format("update %s %s %s", getTableName(), buildUpdateSetClause(), buildWhereClause());
    }


    /**
     * Resets the state of one operation. The sets are emptied rather than dropped, and pageSize,
     * schema, softDeleteEnable, ignoreEmptyString, excelFileName, rowVersion and plugins are kept.
     */
    private void clear() {
        params.clear();
        updateField.clear();
        orderby.clear();
        clauses.clear();
        upper2Underline = null;
        clauseConjuction = "and";
        groupConIndex.clear();
        variables.clear();
        if (includeFields != null) {
            includeFields.clear();
        }

        if (excludeFields != null) {
            excludeFields.clear();
        }

        if (selectFields != null) {
            selectFields.clear();
        }

        updateFieldNames = null;
        viewQueryMode = false;
        viewName = null;
        viewConverted = false;

        clausePosition = 0;
        page = null;
        fullUpdate = true;

        pojoInfo = null;

        pojoClazz = null;
        sql = null;
        countSQL = null;

        pojo = null;
        table = null;
        tenantEnable = null;
        tenantId = null;
        if (unSelectFields != null) {
            unSelectFields.clear();
        }
        groupby = null;
        distinct = null;
        templateSql = null;
        rowid = null;
    }


    private String buildUpdateSetClause() {
        StringBuffer sb = new StringBuffer();
        Clause c;

        // The placeholder format comes from the adapter, so the same clauses render with that
        // adapter's variable syntax.
        String varFormat = this.getVariableFormat();
        for (int i = 0; i < updateField.size(); i++) {
            c = updateField.get(i);

            if (sb.length() > 0) {
                sb.append(",");
            } else {
                sb.append("set ");
            }

            // A clause with a tag is written literally and adds no parameter, which is how a null
            // or empty value becomes "field = null".
            if (c.getTag() == null) {
                params.add(new Parameter(c.getVariable(), c.getValue())); // 更新参数调整
                sb.append(String.format("%s=" + varFormat, c.getField(), c.getVariable()));
            } else {
                sb.append(c.getTag().toString());
            }
        }

        return sb.toString();
    }


    private String buildWhereClause() {
        return buildWhereClause(true);
    }

    /**
     * Renders the where text and adds a parameter to params for each clause the dialect marks as
     * VARIABLE. Clauses the dialect returns as NONE are left out. Group and conjunction text from
     * calculateConjunction goes in front of each clause, and buildWhereClausePost tidies the
     * result.
     */
    private String buildWhereClause(boolean appendOrder) {
        StringBuffer sb = new StringBuffer();
        Clause c;

        PojoMeta pm = getPojoMetaInfo();

        for (int i = 0; i < clauses.size(); i++) {
            c = clauses.get(i);

            if (pm != null) {
                // The clause field is overwritten with the database column name, so later renders
                // see the column rather than the property name.
                c.setField(pm.getFieldDBName(c.getField()));
            } else {
                c.setField(c.getField());
            }

            c.setVariableFormat(getVariableFormat());
            ClauseSQL cs = dialect.handleClause(c);

            //ignore none
            if (ClauseSQL.NONE.equals(cs.getType())) {
                continue;
            }

            if (ClauseSQL.VARIABLE.equals(cs.getType())) {
                params.add(new Parameter(c.getVariable(), c.getValue()));
            }

            String sql = cs.getSqlClause();

            if (sb.length() == 0) {
                sb.append("where (");
            }

            sb.append(calculateConjunction(c.getPosition()));
            // The joining word is added by list index, not by whether earlier text exists, so a
            // leading " and " can follow "where (" when the first clause rendered nothing;
            // buildWhereClausePost removes it.
            if (i > 0) {
                sb.append(" " + c.getConjunction() + " ");
            }
            sb.append(sql);
        }

        if (sb.length() > 0) {
            sb.append(")");
        }

        sb = new StringBuffer(buildWhereClausePost(sb.toString()));

        //groupby
        if (groupby != null) {
            sb.append(" group by " + groupby + " ");
        }

        boolean flag = true;

        // Count queries pass false, since ordering has no effect on a count.
        if (appendOrder) {
            for (Parameter p : orderby) {
                if (flag) {
                    sb.append(" order by ");
                } else {
                    sb.append(",");
                }
                flag = false;
                String orderName;
                if(pm!=null){
                    orderName = pm.getFieldDBName(p.getName());
                }else{
                    orderName = p.getName();
                }
                if(p.getChineseOrder()!=null && p.getChineseOrder()){
                    sb.append(String.format("CONVERT(%s USING gbk)  %s", orderName, p.getValue()));
                }else{
                    sb.append(String.format("%s %s", orderName, p.getValue()));
                }
            }
        }

        return sb.toString();
    }


    /**
     * When params is empty, the where clause is rendered only to fill it and the text is thrown
     * away. Variables from setVar come first, then params; for example setVar("d", x) with eq("a",
     * 1) gives [va_d, a's variable]. Without variables the params list itself is returned.
     */
    private List<Parameter> buildParameter() {
        if (params.size() == 0) {
            this.buildWhereClause();
        }

        List<Parameter> result = null;

        for (Clause c : variables) {

            if (result == null) {
                result = new ArrayList<Parameter>();
            }

            result.add(new Parameter(c.getVariable(), c.getValue()));
        }

        if (result == null) {
            return params;
        }

        result.addAll(params);

        return result;
    }


    /**
     * Stays in effect for every later condition until and() or clear() is called.
     */
    public MpaasQuery or() {
        this.clauseConjuction = "or";
        return this;
    }

    public MpaasQuery and() {
        this.clauseConjuction = "and";
        return this;
    }


    /**
     * Records a conjunction marker at the position of the next clause; with no clauses yet it
     * records nothing, so a tenant or state filter added to an empty builder becomes the only
     * condition.
     */
    public MpaasQuery conjuctionAnd() {
        if (clauses.isEmpty()) {
            return this;
        }
        groupConIndex.add(new ConjunctionPosition(clausePosition, clauses.size(), "and"));
        return this;
    }

    /**
     * The marker is tied to the position of the next clause, so calculateConjunction writes the
     * parenthesis in front of that clause.
     */
    public MpaasQuery groupBegin() {
        groupConIndex.add(new ConjunctionPosition(clausePosition, clauses.size(), "("));
        return this;
    }

    public MpaasQuery groupEnd() {
        // A group end recorded after the last clause sits at a position no clause has;
        // buildWhereClausePost deals with that case through isEnd.
        groupConIndex.add(new ConjunctionPosition(clausePosition, clauses.size(), ")"));
        return this;
    }

    public MpaasQuery conjuctionOr() {
        if (clauses.isEmpty()) {
            return this;
        }
        groupConIndex.add(new ConjunctionPosition(clausePosition, clauses.size(), "or"));
        return this;
    }

    public MpaasQuery fileName(String excelFileName) {
        this.excelFileName = excelFileName;
        return this;
    }

    /**
     * First pass: each unhit conjunction marker at this position is marked hit and produces
     * ")<conjunction>(", the last such marker winning. Second pass: each other unhit marker here
     * is marked hit; a LEFT marker adds "(" at the end, any other adds ")" in front only if the
     * last LEFT marker skipped earlier in the list had been hit.
     */
    private String calculateConjunction(Integer position) {
        String result = "";
        ConjunctionPosition p;
        for (int i = 0; i < groupConIndex.size(); i++) {
            p = groupConIndex.get(i);

            if (p.getPos() != position.intValue() || p.isHit() || !p.isConjunction()) {
                continue;
            }

            if (p.getPos() > position.intValue()) {
                break;
            }

            p.setHit(true);
            result = ")" + p.getConjunction() + "(";
        }

        // Tracks the hit flag of the most recent LEFT marker skipped in this pass, so a closing
        // parenthesis is written only when its group was opened.
        boolean hit = false;
        for (int i = 0; i < groupConIndex.size(); i++) {
            p = groupConIndex.get(i);

            if (p.getPos() != position.intValue() || p.isHit() || p.isConjunction()) {
                if ("LEFT".equals(p.getType())) {
                    hit = p.isHit();
                }
                continue;
            }

            if (p.getPos() > position.intValue()) {
                return result;
            }

            p.setHit(true);

            if ("LEFT".equals(p.getType())) {
                result = result + "(";
            } else {
                if (hit) {
                    result = ")" + result;
                }
            }
        }

        return result;
    }

    /**
     * Returns false when the last marker is an unhit RIGHT and some LEFT marker was hit, meaning a
     * group was opened but its close never rendered, such as a close recorded at a position no
     * clause reached.
     */
    private boolean isEnd() {
        if (groupConIndex.size() == 0) {
            return true;
        }


        ConjunctionPosition con = groupConIndex.get(groupConIndex.size() - 1);
        if ("RIGHT".equals(con.getType()) && !con.isHit()) {
            ConjunctionPosition c;
            for (int i = groupConIndex.size() - 1; i >= 0; i--) {
                c = groupConIndex.get(i);

                if ("LEFT".equals(c.getType()) && c.isHit()) {
                    return false;
                }
            }
        }

        return true;
    }


    private String buildWhereClausePost(String sql) {
        //条件之后开始的分组: "x( and y" -> "x and (y"
        String v = sql.replaceAll("(?<!and|or|\\()\\((\\s+(?:and|or)\\s+)", "$1(");
        // Drops a conjunction right after "(", for example "(a=?)and( or c=?)" becomes
        // "(a=?)and(c=?)" when c was added after or().
        v = v.replaceAll("\\(\\s+or\\s+", "(");
        v = v.replaceAll("\\(\\s+and\\s+", "(");
        // An empty group, such as one whose clauses were all dropped, is replaced by a space.
        v = v.replaceAll("\\(\\s*\\)", " ");

        v = v.replaceAll("^where\\s*or", "where ");
        v = v.replaceAll("^where\\s*and", "where ");

        // Closes a group whose end marker was never rendered, keeping the parentheses balanced.
        if (!isEnd()) {
            v += ")";
        }

        return v;
    }

    /**
     * A null result passes through unchanged; otherwise each MpaasBasePojo gets its row id
     * encrypted with the configured secret before QueryDrill runs over the list.
     */
    private <T> List<T> postQuery(List<T> result) {
        if (result == null) {
            return result;
        }

        for (Object item : result) {
            if (item instanceof MpaasBasePojo) {
                ((MpaasBasePojo) item).encryptRowId(getRowIdSecret());
            }
        }
        new QueryDrill(this, getPojoMetaInfo(), result).drill();

        return result;
    }

    //decrypt id
    public Object decryptRowId(String content, Class clazz) {
        String s = MpaasQueryUtil.decryptRowId(content, getRowIdSecret());

        if (clazz == Integer.class) {
            return Integer.parseInt(s);
        } else if (clazz == Long.class) {
            return Long.parseLong(s);
        }

        return s;
    }


    public MpaasQuery include(String... fields) {
        if (includeFields == null) {
            includeFields = new HashSet<String>();
        }

        for (String s : Arrays.asList(fields)) {
            // Names are upper-cased before MpaasExcel receives the set.
            includeFields.add(s.toUpperCase());
        }

        return this;
    }

    public MpaasQuery exclude(String... fields) {
        if (excludeFields == null) {
            excludeFields = new HashSet<String>();
        }

        for (String s : Arrays.asList(fields)) {
            excludeFields.add(s.toUpperCase());
        }

        return this;
    }

    //select fields
    public MpaasQuery select(String... fields) {
        Set<String> sf = getSelectFields();
        for (String s : Arrays.asList(fields)) {
            sf.add(s);
        }
        return this;
    }

    //select unselect fields
    public MpaasQuery unSelect(String... fields) {
        Set<String> sf = getUnSelectFields();
        for (String s : Arrays.asList(fields)) {
            // Names are lower-cased and later resolved with findPojoField, which throws if a name
            // matches no field.
            sf.add(s.toLowerCase());
        }
        return this;
    }

    public MpaasQuery unSelect(String s) {
        // Splits on commas only, so spaces around the names stay part of them.
        return unSelect(s.split(","));
    }

    public MpaasQuery select(String s) {
        return select(s.split(","));
    }

    private String buildSqlBySelectFields() {
        // buildFinalSelectFields fills selectFields as a side effect, so the loop below reads the
        // same resolved set; null is returned when nothing is left to select.
        if (buildFinalSelectFields().size() == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(distinct == null ? "select " : "select distinct ");

        PojoMeta pm = getPojoMetaInfo();
        String tb = getTableName();

        // Spring's Assert throws IllegalArgumentException; the table name is required even in view
        // mode, where the FROM target is viewName.
        Assert.notNull(tb, "table name is null");

        boolean flag = false;
        for (String s : getSelectFields()) {
            if (flag) {
                sb.append(",");
            }

            flag = true;

            //*号不转换
            if ("*".equals(s)) {
                sb.append(s);
            } else {
                //todo 需要处理视图中包含的注解字符串
                sb.append(pm == null ? s : pm.getFieldDBName(s));
            }
        }

        sb.append(" from");
        sb.append(" " + (viewQueryMode ? viewName : getTableName()));

        return sb.toString();
    }

    /**
     * With no explicit fields, the default is every database field of the bound class, named per
     * upper2Underline, or "*" in view mode or without metadata. Outside view mode unselected
     * fields are then removed by case-insensitive column match; for id, name and age with
     * unSelect("age") the set keeps id and name, in HashSet order rather than declaration order.
     */
    private Set<String> buildFinalSelectFields() {
        Set<String> sf = getSelectFields();
        PojoMeta pm = getPojoMetaInfo();
        if (sf.isEmpty()) {
            if (!viewQueryMode && pm != null) {
                for (PojoField f : pm.getDatabaseFields()) {
                    sf.add(f.getSqlColumnName(upper2Underline));
                }
            } else {
                sf.add("*");
            }
        }

        if (!viewQueryMode) {
            for (String s : getUnSelectFields()) {
                PojoField f = pm.findPojoField(s);
                if (f == null) {
                    throw new MpaasRuntimeException("can not find field %s", s);
                }
                Iterator<String> iterator = sf.iterator();
                while (iterator.hasNext()) {
                    if (f.getSqlColumnName(upper2Underline).equalsIgnoreCase(iterator.next())) {
                        iterator.remove();
                    }
                }
            }
        }

        return sf;
    }

    private Set<String> getSelectFields() {
        if (selectFields == null) {
            selectFields = new HashSet<String>();
        }
        return selectFields;
    }

    private Set<String> getUnSelectFields() {
        if (unSelectFields == null) {
            unSelectFields = new HashSet<String>();
        }
        return unSelectFields;
    }

    private String buildSelectSql() {
        // 如果未设置SQL，根据需要查询的字段进行拼装sql
        if (MpaasUtil.strEmpty(sql)) {
            sql = buildSqlBySelectFields();
            // In view mode with no built select, the SQL registered under viewName is used as is
            // and returned before view and variable conversion.
            if (MpaasUtil.strEmpty(sql) && viewQueryMode) {
                Assert.notNull(viewName, "view name is null");
                sql = getPojoMetaInfo().getSqlQuerys().get(viewName).sql();
                return sql;
            }

        }
        Assert.notNull(sql, "sql is null");
        // 视图SQL转换
        sql = viewQuerySQLConvert(sql);
        // fix var
        sql = variableSQLConvert(sql);
        return sql;
    }


    private String viewQuerySQLConvert(String sql) {
        PojoMeta pm = getPojoMetaInfo();
        if (viewQueryMode) {
            if (!viewConverted) {
                sql = SQLUtil.replaceWithQuerySQL(sql, pm.getSqlQuerys());
                viewConverted = true;
            }
        }
        return sql;
    }

    /**
     * Replaces each "#field" in the SQL with the adapter's placeholder for the variable name, so
     * setVar("start", d) turns "#start" into the placeholder for "va_start". The clauses are first
     * sorted by Clause's natural ordering, so that ordering rather than call order decides the
     * sequence.
     */
    private String variableSQLConvert(String sql) {
        Clause c;
        Clause[] clauses = variables.toArray(new Clause[variables.size()]);
        if (clauses.length > 1) {
            Arrays.sort(clauses);
        }

        for (int i = 0; i < clauses.length; i++) {
            c = clauses[i];
            String s = String.format(getVariableFormat(), c.getVariable());
            sql = sql.replaceAll("#" + c.getField(), s);
        }

        return sql;
    }


    public MpaasQuery like(String field, String value) {
        return addClause(field, "like", value);
    }

    public MpaasQuery like(String field, String value, Boolean reverse) {
        return addClause(reverse, field, "like", value);
    }

    public MpaasQuery rlike(String field, String value) {
        return addClause(field, "rlike", value);
    }

    public MpaasQuery likeNocase(String field, String value) {
        return addClause(field, "like no case", value);
    }

    public MpaasQuery likeNocase(String field, String value, Boolean reverse) {
        return addClause(reverse, field, "like no case", value);
    }

    public MpaasQuery notLike(String field, String value) {
        return addClause(field, "not like", value);
    }

    public MpaasQuery notLike(String field, String value, Boolean reverse) {
        return addClause(reverse, field, "not like", value);
    }

    /**
     * The "^" and "$" operators are turned into prefix and suffix matches by the dialect's clause
     * handling.
     */
    public MpaasQuery startWith(String field, String value) {
        return addClause(field, "^", value);
    }

    public MpaasQuery endWith(String field, String value) {
        return addClause(field, "$", value);
    }

    public MpaasQuery eq(String field, Object value) {
        return addClause(field, "=", value);
    }

    public MpaasQuery eqNocase(String field, Object value) {
        return addClause(field, "eq no case", value);
    }

    public MpaasQuery ne(String field, Object value) {
        return addClause(field, "!=", value);
    }


    public MpaasQuery lt(String field, Object value) {
        return addClause(field, "<", value);
    }

    public MpaasQuery gt(String field, Object value) {
        return addClause(field, ">", value);
    }

    public MpaasQuery lteq(String field, Object value) {
        return addClause(field, "<=", value);
    }

    public MpaasQuery gteq(String field, Object value) {
        return addClause(field, ">=", value);
    }

    public MpaasQuery isNull(String field) {
        // No value is passed; the null-test operators are exempt from the missing-value check in
        // addClause.
        return addClause(field, "is null");
    }

    public MpaasQuery isNotNull(String field) {
        return addClause(field, "is not null");
    }

    /**
     * @param field
     * @param values 值列表
     * @return
     */
    public MpaasQuery in(String field, Object... values) {
        return addClause(field, "in", values);
    }

    /**
     * A null collection adds nothing; an empty one becomes an empty array, which addClause drops
     * while advancing clausePosition.
     */
    public MpaasQuery in(String field, Collection values) {
        if (values != null) {
            addClause(field, "in", values.toArray());
        }
        return this;
    }

    public MpaasQuery notIn(String field, Object... values) {
        return addClause(field, "not in", values);
    }

    public MpaasQuery notIn(String field, Collection values) {
        if (values != null) {
            addClause(field, "not in", values.toArray());
        }
        return this;
    }

    //distinct
    public MpaasQuery distinct(String fields) {
        // The text is kept as a flag for "select distinct" and its comma-separated names are added
        // to the selected fields.
        this.distinct = fields;
        return select(fields);
    }


    /**
     * Returns the first value the adapter reports, or null when there is none; the builder state
     * is not cleared.
     */
    public Object callFunction(String funName, Object... paramAndResult) {
        List<Object> result = dbAdapter.executeProcedure("FUNCTION", funName, paramAndResult);
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }


    public List<Object> callProcedure(String procName, Object... paramAndResult) {
        return dbAdapter.executeProcedure("PROCEDURE", procName, paramAndResult);
    }

    //合并实体
    public void doMerge(Object item) {
        bind(item);

        PojoField idField = getPojoMetaInfo().getRowIdField();

        if ((item instanceof BasePojo) && ((BasePojo) item).pojoId() != null
                || (idField != null && idField.getValue(item) != null)
        ) {
            doUpdate(item);
        } else {
            doInsert(item);
        }
    }

    //设置变量,变量查询拼接会加上va_前缀
    public MpaasQuery setVar(String name, Object value) {
        if (value == null) {
            throw new MpaasRuntimeException("variable %s is null", name);
        }

        Clause c = new Clause(name, value);
        c.setVariable("va_" + name);
        variables.add(c);
        return this;
    }

    //设置原生变量,参数变量名直接使用name，不加va_前缀
    public MpaasQuery setOriginVar(String name, Object value) {
        if (value == null) {
            throw new MpaasRuntimeException("variable %s is null", name);
        }

        Clause c = new Clause(name, value);
        c.setVariable(name);
        variables.add(c);
        return this;
    }

    /**
     * Without explicit names, takes the field names of the pending update clauses and keeps them
     * in updateFieldNames for later calls.
     */
    private String[] getUpdateFieldNames() {
        if ((updateFieldNames == null || updateFieldNames.length == 0) && updateField != null && updateField.size() > 0) {
            updateFieldNames = new String[updateField.size()];
            for (int i = 0; i < updateFieldNames.length; i++) {
                updateFieldNames[i] = updateField.get(i).getField();
            }
        }

        return updateFieldNames;
    }

    private boolean isBatchInsert() {
        return pojo != null && (pojo instanceof Collection);
    }

    /**
     * Copies the builder state into a QueryInfo; a null tenantEnable becomes false. Each plugin
     * then runs in list order and the QueryInfo it returns is passed to the next.
     */
    public QueryInfo buildQueryInfo() {
        QueryInfo info = new QueryInfo();
        info.setTable(getTableName());  //table
        info.setClauses(clauses);
        info.setRowId(rowid);
        info.setPojoClazz(pojoClazz);
        info.setPojo(pojo);
        info.setOrderby(orderby);
        info.setPage(page);
        info.setPageSize(pageSize);
        info.setGroupConIndex(groupConIndex);
        info.setPojoMeta(getPojoMetaInfo());
        info.setDistinct(distinct);
        info.setUpdateField(updateField);
        info.setSelectFields(selectFields);
        info.setFullUpdate(fullUpdate);
        info.setRowIdSecret(getRowIdSecret());
        info.setDbAdapter(dbAdapter);
        info.setDialect(dialect);
        info.setParams(params);
        info.setVariables(variables);
        info.setViewQueryMode(viewQueryMode);
        info.setUpper2Underline(upper2Underline);
        info.setTenantEnable(tenantEnable == null?false:tenantEnable);
        info.setSchema(schema);

        if (plugins != null)
            for (Plugin plugin : plugins) {
                info = plugin.execute(info, null).getQueryInfo();
            }

        return info;
    }

    /**
     * Loads state back from a QueryInfo; tenant settings, schema, dialect, adapter and plugins are
     * left as they are.
     */
    public void buildFromQueryInfo(QueryInfo info) {
        //table
        this.table = info.getTable();
        this.clauses = info.getClauses();
        this.rowid = info.getRowId();
        this.pojoClazz = info.getPojoClazz();
        this.pojo = info.getPojo();
        this.orderby = info.getOrderby();
        this.page = info.getPage();
        this.pageSize = info.getPageSize();
        this.groupConIndex = info.getGroupConIndex();
        this.pojoInfo = info.getPojoMeta();
        this.distinct = info.getDistinct();
        this.updateField = info.getUpdateField();
        this.selectFields = info.getSelectFields();
        this.fullUpdate = info.isFullUpdate();
        this.params = info.getParams();
        //variables
        this.variables = info.getVariables();
        this.viewQueryMode = info.isViewQueryMode();

        this.upper2Underline = info.getUpper2Underline();
    }

    private Boolean isSqlDatabase() {
        // Decides whether the terminal methods render SQL text or leave the work to the adapter
        // with null query and parameters.
        return dbAdapter.isSqlDatabase();
    }

    private String getVariableFormat() {
        return dbAdapter.varformat();
    }

    private String getRowIdSecret() {
        return config.rowIdSecret;
    }

    public MpaasQuery templateSql(String sql) {
        this.templateSql = sql;
        return this;
    }

    //租户
    public MpaasQuery tenant() {
        this.tenantEnable = true;
        return this;
    }

    /**
     * With an explicit id, attachTenantQuery uses it instead of the tenant id in the session user
     * profile.
     */
    public MpaasQuery tenant(String tenantId) {
        this.tenantEnable = true;
        this.tenantId = tenantId;
        return this;
    }

    public MpaasQuery noTenant() {
        this.tenantEnable = false;
        return this;
    }

    /**
     * Must run after bind, since both steps read the bound metadata; they append their conditions
     * after the caller's.
     */
    private void preQuery() {
        // 租户条件
        attachTenantQuery();

        // 软删除
        filterSoftDeleteQuery();
    }

    /**
     * Runs only when tenantEnable is TRUE. The tenant field comes from the metadata, and a class
     * without one gets no condition; otherwise the value is the explicit tenantId or the session
     * user's tenant id.
     */
    private void attachTenantQuery() {
        if (!Boolean.TRUE.equals(this.tenantEnable)) {
            return;
        }

        PojoMeta meta = getPojoMetaInfo();

        String f = meta.getTenantField();
        if (f != null)
            conjuctionAnd().eq(f, tenantId == null ? MpaasSession.getUserProfile().getTenantId() : tenantId);

    }

    /**
     * 指定软删除查询
     */
    private void filterSoftDeleteQuery() {
        // Adds state equal to the enabled value whenever the bound metadata has soft delete on;
        // the softDeleteEnable flag does not affect this filter.
        PojoMeta meta = getPojoMetaInfo();

        if (meta == null || !meta.isSoftDeleteEnable()) {
            return;
        }

        PojoField field = meta.getStateField();
        conjuctionAnd().eq(field.getFieldName(), meta.getStateEnableString());
    }

    /*
     * 软删除，修改对应的状态字段
     */
    private Integer softDelete() {
        // Marks matching rows disabled through doUpdate, which also clears the builder. Only rows
        // currently in the enabled state match, so rows already disabled do not count in the
        // returned number.
        PojoMeta meta = getPojoMetaInfo();
        if (!meta.isSoftDeleteEnable()) {
            return 0;
        }

        PojoField field = meta.getStateField();
        conjuctionAnd().eq(field.getFieldName(), meta.getStateEnableString());

        return update(field.getFieldName(), meta.getStateDisableString()).doUpdate();
    }

    private boolean softDeleteEnable() {
        // Needs the instance flag and the metadata setting both on; without a bound class it is
        // false and doDelete removes rows.
        return softDeleteEnable && getPojoMetaInfo() != null && getPojoMetaInfo().isSoftDeleteEnable();
    }

    public MpaasQuery disableSoftDelete() {
        this.softDeleteEnable = false;
        return this;
    }

    public MpaasQuery enableSoftDelete() {
        this.softDeleteEnable = true;
        return this;
    }

    public MpaasQuery schema(String schema) {
        this.schema = schema;
        return this;
    }

    /**
     * With a schema, for example "sales" and table "orders", the name becomes "sales.orders"; the
     * schema survives clear() while the table does not.
     */
    private String getTableName() {
        if (schema != null) {
            return schema + "." + table;
        } else {
            return table;
        }

    }

    public MpaasQuery ignoreEmptyString(Boolean value) {
        // A null argument keeps the current setting.
        if (value != null)
            this.ignoreEmptyString = value;
        return this;
    }

}
