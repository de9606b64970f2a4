/*
 * Builds one database operation by chaining calls that collect filter clauses, update columns,
 * paging, sorting, grouping and column selection in the instance's fields, then runs it through a
 * terminal do* method. Each terminal method first checks the emptyResult flag and, where it
 * checks, returns an empty result without touching the database. Otherwise it packs every
 * collected field into a QueryInfo through buildQueryInfo and hands that to a query, page, delete,
 * update, insert or export executor. bind links a pojo or class to table metadata, filling the
 * table name and naming style unless they were already set. Conditions, conjunctions and group
 * markers must be added in the order they should appear, because each is stamped with the running
 * clausePosition counter.
 */
package com.minedex.mpaas.query;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.common.util.MpaasUtil;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.pojo.PojoCache;
import com.minedex.mpaas.pojo.PojoField;
import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.ConjunctionPosition;
import com.minedex.mpaas.query.db.DatabaseAdapter;
import com.minedex.mpaas.query.db.DatabaseAdapterFactory;
import com.minedex.mpaas.query.db.Dialect;
import com.minedex.mpaas.query.db.DialectFactory;
import com.minedex.mpaas.query.db.PageQueryResult;
import com.minedex.mpaas.query.db.Parameter;
import com.minedex.mpaas.query.executor.DeleteExecutor;
import com.minedex.mpaas.query.executor.ExecuteResult;
import com.minedex.mpaas.query.executor.ExportExecutor;
import com.minedex.mpaas.query.executor.InsertExecutor;
import com.minedex.mpaas.query.executor.PageQueryExecutor;
import com.minedex.mpaas.query.executor.QueryExecutor;
import com.minedex.mpaas.query.executor.UpdateExecutor;
import com.minedex.mpaas.query.model.BasePojo;
import com.minedex.mpaas.query.model.QueryInfo;
import com.minedex.mpaas.query.model.RowData;
import com.minedex.mpaas.query.util.MpaasQueryUtil;
import com.minedex.mpaas.query.util.TypeUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point a fresh instance, since every field below holds state
 * for a single query.
 */
@Component
@Scope("prototype")
public class MpaasQuery {
    private String sql;
    private String countSQL;
    private Integer page;
    private Integer pageSize;
    private Integer pageBegin;
    private String table;
    private Object pojo;
    private Class pojoClazz;
    private Boolean upper2Underline;
    /**
     * Conjunction stamped onto each clause created after it; or() and and() switch it for the
     * clauses that follow.
     */
    private String clauseConjuction = "and";
    private String excelFileName = "excel.xlsx";
    private Integer rowVersion;
    private String viewName;
    /**
     * Sent to the executors along with viewName and viewConverted.
     */
    private boolean viewQueryMode = false;
    /**
     * Stays true until a single column or a column list is passed to update(...), which marks the
     * update as partial.
     */
    private boolean fullUpdate = true;
    /**
     * Filter conditions in the order they were added; the position stored in each one comes from
     * clausePosition, not from its index in this list.
     */
    private List<Clause> clauses = new ArrayList<>();
    private List<Parameter> params = new ArrayList<>();
    /**
     * Field/value pairs from update(field, value); their names also feed getUpdateFieldNames when
     * no explicit column list was given.
     */
    private List<Clause> updateField = new ArrayList<>();
    private List<Parameter> orderby = new ArrayList<>();
    private List<Clause> variables = new ArrayList<>();
    private Set<String> selectFields;
    private Set<String> unSelectFields;
    private Set<String> includeFields;
    private Set<String> excludeFields;
    private String groupby;
    private String distinct;
    private Dialect dialect;
    private DatabaseAdapter dbAdapter;
    /**
     * Explicit column list from update(String[]) or update(List); when it is null or empty,
     * getUpdateFieldNames fills it from updateField.
     */
    private String[] updateFieldNames;
    private String rowid;
    /**
     * Metadata for pojoClazz, loaded lazily by getPojoMetaInfo and kept until clear() resets it.
     */
    private PojoMeta pojoInfo;
    /**
     * Markers for parentheses and group conjunctions, each recording the clausePosition and the
     * clause count at the moment it was added.
     */
    private List<ConjunctionPosition> groupConIndex = new ArrayList<>();
    private boolean viewConverted = false;
    private MpaasQueryConfig config;
    private SWordLogger logger;
    /**
     * Counter shared by clauses and group markers; it also advances for a clause that is skipped
     * because all its values are null, so later positions keep their gaps.
     */
    private int clausePosition = 0;
    /**
     * Once set by preHandleValue or notNull, the do* methods that check it return an empty list,
     * an empty page or 0 instead of running SQL, until clear() resets it.
     */
    private Boolean emptyResult = false;
    private boolean enableCountQuery = true;

    /**
     * The Spring constructor builds its dialect and adapter from the factories and presets
     * pageSize from config.PAGE_SIZE; the other constructor leaves pageSize null.
     */
    @Autowired
    public MpaasQuery(DialectFactory dialectFactory, DatabaseAdapterFactory databaseAdapterFactory,
                      MpaasQueryConfig config, SWordLogger logger) {
        Dialect dialect = dialectFactory.buildDatabaseDialect();
        this.dialect = dialect;
        this.dbAdapter = databaseAdapterFactory.buildDatabaseAdapter();
        this.config = config;
        this.logger = logger;
        pageSize(this.config.PAGE_SIZE);
    }

    public MpaasQuery(Dialect dialect, DatabaseAdapter dbAdapter, MpaasQueryConfig config, SWordLogger logger) {
        this.dialect = dialect;
        this.dbAdapter = dbAdapter;
        this.config = config;
        this.logger = logger;
    }

    /**
     * Returns a new instance sharing the dialect, adapter, config and logger, but with none of
     * this query's clauses, table, pojo or paging copied.
     */
    @Override
    public MpaasQuery clone() {
        return new MpaasQuery(this.dialect, this.dbAdapter, this.config, this.logger);
    }

    //给出where表达式的条件,add单条语句过滤条件
    public MpaasQuery addClause(String name, String op, Object... value) {
        return addClause(false, name, op, value);
    }

    /**
     * Values pass through preHandleValue first. For an operation that takes values, a null result
     * drops the clause without advancing clausePosition, while an array whose elements are all
     * null (for example in("x", null, null)) drops it and still advances the counter. "between" is
     * split into two clauses: between("age", 10, 20) adds age >= 10 and age < 20, each through the
     * public path again so each value is checked on its own.
     */
    public MpaasQuery addClause(Boolean reverse, String name, String op, Object... value) {
        value = preHandleValue(op, value);
        if (!Dialect.emptyOperation(op)) {
            if (value == null) {
                return this;
            }
            boolean bok = false;
            for (Object ob : value) {
                if (ob != null) {
                    bok = true;
                }
            }
            if (!bok) {
                clausePosition++;
                return this;
            }
        }
        if ("between".equals(op)) {
            value = (value == null || value.length != 0) ? value : null;
            Object begin = value == null ? null : value[0];
            Object end = (value == null || value.length == 1) ? null : value[1];
            this.addClause(name, ">=", begin);
            this.addClause(name, "<", end);
        } else {
            this.addClause(new Clause(reverse, name, op, clauseConjuction, value));
        }
        return this;
    }

    /**
     * Normalises a clause's values and decides whether the whole query should short-circuit.
     * Operations that take no values get null. An "in" with no values sets emptyResult. A single
     * null value returns null and sets emptyResult only when config.ignoreNull is false. A single
     * empty string becomes null when ignoreNull is true.
     */
    private Object[] preHandleValue(String op, Object... value) {
        if (Dialect.emptyOperation(op)) {
            return null;
        }
        if ("in".equals(op) && (value == null || value.length == 0)) {
            emptyResult = true;
            return null;
        }
        if (value != null && value.length == 1 && value[0] == null) {
            emptyResult = emptyResult || !config.ignoreNull;
            return null;
        }
        if (value != null && value.length == 1 && value[0] instanceof String) {
            String s = (String) value[0];
            if (s != null && s.length() == 0 && config.ignoreNull) {
                value = null;
            }
        }
        // With ignoreNull off, a null value array means the condition cannot match, so the query
        // is marked empty.
        if (!config.ignoreNull && value == null) {
            emptyResult = true;
        }
        if (!config.ignoreNull && value != null && value.length == 1 && value[0] == null) {
            emptyResult = true;
        }
        return value;
    }

    /**
     * The caller's value is decrypted with the configured row id secret and kept as a String
     * before becoming an ordinary clause.
     */
    public MpaasQuery addRowIdClause(String name, String op, String value) {
        // 注意这里是加密的字段，需要解密后，使用在数据库里真实的字段
        return addClause(name, op, decryptRowId(value, String.class));
    }

    //给出where表达式的条件,给出rowid的字段,rowid具体的值
    public MpaasQuery rowid(String field, String rowid) {
        return rowid(field, rowid, true);
    }

    /**
     * Records the raw rowid for QueryInfo and adds an equality clause on the field, decrypting the
     * value first when decrypt is true.
     */
    public MpaasQuery rowid(String field, String rowid, boolean decrypt) {
        this.rowid = rowid;
        if (decrypt) {
            return eq(field, decryptRowId(rowid, String.class));
        } else {
            return eq(field, rowid);
        }
    }

    //只给出rowid
    public MpaasQuery rowid(String rowid) {
        // Uses the column "id" and compares against the value exactly as given, without
        // decryption.
        this.rowid = rowid;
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

    //=======================开发者通用方法=========================================

    //给出目标的页码,需要查看第几页的数据
    public MpaasQuery page(Integer page) {
        this.page = page;
        return this;
    }

    //给出每页有多少数据
    public MpaasQuery pageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    // update 中将该字段更新为该 value
    public MpaasQuery update(String field, Object value) {
        // The column is marked as a partial update before the pair is queued.
        this.fullUpdate = false;
        return this.update(field, value, null);
    }

    /**
     * Splits on commas without trimming, so "a, b" yields the column " b" with its leading space.
     */
    public MpaasQuery update(String fields) {
        return update(fields.split(","));
    }

    /**
     * When the same field is already queued, the new clause's variable gets a suffix counting the
     * earlier entries: a second update("name", ...) gets its variable plus "_1", a third gets
     * "_2", so their bound parameters do not collide.
     */
    private MpaasQuery update(String field, Object value, Object tag) {
        int index = 0;
        Clause clause = new Clause(field, value);
        clause.setTag(tag);
        for (Clause c : updateField) {
            if (c.getField() != null && c.getField().equals(clause.getField())) {
                index++;
            }
        }
        if (index > 0) {
            clause.setVariable(clause.getVariable() + "_" + index);
        }
        this.updateField.add(clause);
        return this;
    }

    //给出要更新列的数组,只更新数组中的列
    public MpaasQuery update(String[] fields) {
        this.updateFieldNames = fields;
        this.fullUpdate = false;
        return this;
    }

    public MpaasQuery update(List<String> fields) {
        return update(fields.toArray(new String[fields.size()]));
    }

    //给出设置update或者delete数据库记录的版本控制值
    public MpaasQuery version(Integer rowVersion) {
        this.rowVersion = rowVersion;
        return this;
    }

    // =======================开发者通用方法结束=========================================

    //=======================开发者基础方法=========================================

    //给出crud对应的实体类的对象,对pojo与table建立起联系
    public MpaasQuery bind(Object pojo) {
        // A Class goes straight to bind(Class). A Collection is treated as a batch insert and
        // bound to the class of its first element, so an empty collection cannot be passed here;
        // doBatchInsert checks for that first.
        if (pojo instanceof Class) {
            return bind((Class) pojo);
        }
        this.pojo = pojo;
        if (isBatchInsert()) {
            return bind(((Collection) pojo).toArray()[0].getClass());
        }
        return bind(this.pojo.getClass());
    }

    //给出对应的数据库表的实体类
    public MpaasQuery bind(Class pojoClazz) {
        return bind(pojoClazz, true);
    }

    /**
     * A null class is ignored. Basic types are skipped when ignoreBasicType is true, but the query
     * methods pass false so a scalar result type is still recorded in pojoClazz, though without
     * loading metadata. An existing table or upper2Underline value is kept, so table() called
     * earlier wins over the class's mapped table.
     */
    private MpaasQuery bind(Class pojoClazz, boolean ignoreBasicType) {
        boolean basicType = TypeUtil.isBasicType(pojoClazz);
        if (pojoClazz == null || ignoreBasicType && basicType) {
            return this;
        } else {
            this.pojoClazz = pojoClazz;
            if (!basicType) {
                PojoMeta pm = getPojoMetaInfo();
                if (table == null) {
                    table = pm.getTableName();
                }
                if (upper2Underline == null) {
                    upper2Underline = pm.getCamel();
                }
            }
            return this;
        }
    }

    /**
     * Returns null for a missing or basic class. A RowData pojo gets metadata built from that
     * instance, and other classes share the PojoCache entry keyed by class name. The result is
     * cached in pojoInfo, so later binds to a different class reuse it until clear().
     */
    private PojoMeta getPojoMetaInfo() {
        if (pojoClazz == null || TypeUtil.isBasicType(pojoClazz)) {
            return null;
        } else if (pojoInfo == null) {
            if (pojo != null && pojo instanceof RowData) {
                pojoInfo = new PojoMeta(pojo);
            } else {
                pojoInfo = PojoCache.cache().get(pojoClazz.getName(), pojoClazz);
            }
        }
        return pojoInfo;
    }

    /**
     * The same-field counter covers both earlier clauses and queued update fields, so a where
     * parameter never reuses an update parameter's variable name. Each clause then takes the next
     * clausePosition, which group markers compare against.
     */
    private void addClause(Clause clause) {
        int index = 0;
        for (Clause c : clauses) {
            if (c.getField().equals(clause.getField())) {
                index++;
            }
        }
        for (Clause c : updateField) {
            if (c.getField().equals(clause.getField())) {
                index++;
            }
        }
        if (index > 0) {
            clause.setVariable(clause.getVariable() + "_" + index);
        }
        clause.setPosition(clausePosition++);
        clauses.add(clause);
    }

    /**
     * Binds the result type so executors can map rows to it, even when it is a basic type.
     */
    public <T> List<T> doQuery(Class<T> result) {
        if (emptyResult) {
            return Collections.EMPTY_LIST;
        }
        bind(result, false);
        QueryExecutor executor = new QueryExecutor();
        ExecuteResult<T> rows = executor.execute(buildQueryInfo());
        return rows.getTable();
    }

    public List<Map<String, Object>> doQuery() {
        if (emptyResult) {
            return Collections.EMPTY_LIST;
        }
        QueryExecutor executor = new QueryExecutor();
        ExecuteResult<Map<String, Object>> rows = executor.execute(buildQueryInfo());
        return rows.getTable();
    }

    /**
     * @return
     * @desc 查询第一条记录
     */
    public <T> T doQueryFirst(Class<T> result) {
        // The count query is switched off only for this call and restored afterwards, because a
        // single first row needs no total. The call leaves page and pageSize set to 1 on this
        // instance.
        boolean originCountQuery = enableCountQuery;
        disableCountQuery();
        PageQueryResult<T> rs = doPageQuery(1, 1, result);
        enableCountQuery = originCountQuery;
        if (rs == null || rs.getResult() == null || rs.getResult().size() == 0) {
            return null;
        } else {
            return rs.getResult().get(0);
        }
    }

    /**
     * @return
     * @desc 查询第一条记录
     */
    public Map<String, Object> doQueryFirst() {
        // Runs a page query for page 1 with one row and returns that row as a map, or null when
        // nothing matches.
        PageQueryResult rs = doPageQuery(1, 1);
        if (rs == null || rs.getResult() == null || rs.getResult().size() == 0) {
            return null;
        } else {
            return (Map<String, Object>) rs.getResult().get(0);
        }
    }

    //执行查询,检索表,返回表中的记录（用Map兜底表结果）,使用默认page和pagesize（可以用bind来兜底表结果)
    public PageQueryResult doPageQuery() {
        return doPageQuery(page, pageSize);
    }

    //执行查询,检索表,返回表中的记录,使用传入的page和默认的pagesize
    public PageQueryResult doPageQuery(Integer page) {
        // The given page is kept on the instance, so later calls that fall back to the stored page
        // use it.
        this.page = page;
        return doPageQuery(this.page, pageSize);
    }

    //执行查询,检索表,返回表中的记录（用Map兜底表结果）,使用传入的page和pagesize
    public PageQueryResult doPageQuery(Integer page, Integer pageSize) {
        return doPageQuery(page, pageSize, null);
    }

    //执行查询,检索表,返回表中的记录,使用默认的page和pagesize
    public <T> PageQueryResult<T> doPageQuery(Class<T> result) {
        return doPageQuery(page, pageSize, result);
    }

    //执行查询,检索表,返回表中的记录,使用传入的page和默认的pagesize
    public <T> PageQueryResult<T> doPageQuery(Integer page, Class<T> result) {
        this.page = page;
        return doPageQuery(this.page, pageSize, result);
    }

    //执行查询,检索表,返回表中的记录,使用传入的page和pagesize
    public <T> PageQueryResult<T> doPageQuery(Integer page, Integer pageSize, Class<T> clazz) {
        // Binds the result class, which may be null for map rows, and stores page and pageSize on
        // the instance before building QueryInfo, so they reach the executor.
        if (emptyResult) {
            return PageQueryResult.EMPTY_RESULT;
        }
        bind(clazz, false);
        this.page = page;
        this.pageSize = pageSize;
        PageQueryExecutor executor = new PageQueryExecutor();
        ExecuteResult result = executor.execute(buildQueryInfo());
        return result.getPageQueryResult();
    }

    //按条件删除表中的数据,返回改变的数据条数
    public Integer doDelete() {
        if (emptyResult) {
            return 0;
        }
        DeleteExecutor executor = new DeleteExecutor();
        ExecuteResult result = executor.execute(buildQueryInfo());
        // The executor's data is cast to Integer as the affected row count.
        return (Integer) result.getData();
    }

    public Integer doDelete(Object pojo) {
        bind(pojo);
        return doDelete();
    }

    public Integer doUpdate(Object pojo) {
        bind(pojo);
        return doUpdate();
    }

    public Integer doUpdate() {
        if (emptyResult) {
            return 0;
        }
        // Unlike the other executors, the update executor gets this query instance itself along
        // with the QueryInfo.
        UpdateExecutor executor = new UpdateExecutor(this);
        return (Integer) executor.execute(buildQueryInfo()).getData();
    }

    /**
     * Runs without checking emptyResult, so insert proceeds even after a null filter value.
     */
    public Object doInsert() {
        InsertExecutor builder = new InsertExecutor();
        ExecuteResult result = builder.execute(buildQueryInfo());
        return result.getData();
    }

    public Object doInsert(Object pojo) {
        bind(pojo);
        return doInsert();
    }

    /**
     * Null or empty collections return null before binding, because bind would read the first
     * element.
     */
    public Object doBatchInsert(Collection pojo) {
        if (pojo == null || pojo.size() == 0) {
            return null;
        } else {
            bind(pojo);
            return doInsert();
        }
    }

    public MpaasQuery doExport(HttpServletResponse response, Class pojo) {
        return doExport(response, pojo, config.exportPageSize);
    }

    public MpaasQuery doExport(HttpServletResponse response, Class pojo, Integer pageSize) {
        // The name always ends in ".xlsx"; "report" becomes "report.xlsx".
        if (!this.excelFileName.endsWith(".xlsx")) {
            this.excelFileName = this.excelFileName + ".xlsx";
        }
        response.setContentType("application/octet-stream");
        try {
            // The UTF-8 bytes of the name are reread as ISO-8859-1 characters so the header
            // carries the raw UTF-8 bytes through the servlet's header encoding. Any failure,
            // including an I/O error from the output stream, is wrapped in MpaasRuntimeException.
            String f = new String(excelFileName.getBytes("UTF-8"), "ISO8859_1");
            response.setHeader("Content-Disposition", "attachment;filename=" + f);
            doExport(response.getOutputStream(), pojo, pageSize);
            return this;
        } catch (Exception ex) {
            throw new MpaasRuntimeException(ex);
        }
    }

    public MpaasQuery doExport(OutputStream os, Class pojo) {
        return doExport(os, pojo, config.exportPageSize);
    }

    /**
     * Binds the pojo class, uses pageSize as the export page size, and writes the workbook to the
     * stream. It then calls clear() so the instance can start a new query; pageSize keeps the
     * export value afterwards.
     */
    public MpaasQuery doExport(OutputStream os, Class pojo, Integer pageSize) {
        bind(pojo);
        this.pageSize = pageSize;
        ExportExecutor exportExecutor = new ExportExecutor();
        exportExecutor.setOutputStream(os);
        exportExecutor.execute(buildQueryInfo());
        clear();
        return this;
    }

    //=======================开发者基础方法结束=========================================

    //=======================开发者扩展方法=========================================

    public MpaasQuery orderBy(String field, String type) {
        orderby.add(new Parameter(field, type));
        return this;
    }

    //根据增加的groupby字段，对查询的表查询执行分组
    public MpaasQuery groupBy(String field) {
        this.groupby = field;
        return this;
    }

    /**
     * Resets the builder to an empty query. pageSize, pageBegin, rowVersion, excelFileName,
     * enableCountQuery and the collaborators are not reset and carry over to the next query on
     * this instance.
     */
    private void clear() {
        this.params.clear();
        this.updateField.clear();
        this.orderby.clear();
        this.clauses.clear();
        this.upper2Underline = null;
        this.clauseConjuction = "and";
        this.groupConIndex.clear();
        this.variables.clear();
        if (includeFields != null) {
            includeFields.clear();
        }
        if (excludeFields != null) {
            excludeFields.clear();
        }
        if (selectFields != null) {
            selectFields.clear();
        }
        this.updateFieldNames = null;
        this.viewQueryMode = false;
        this.viewName = null;
        this.viewConverted = false;
        this.clausePosition = 0;
        this.page = null;
        this.fullUpdate = true;
        this.pojoInfo = null;
        this.pojoClazz = null;
        this.sql = null;
        this.countSQL = null;
        this.pojo = null;
        this.table = null;
        this.emptyResult = false;
        this.rowid = null;
        if (unSelectFields != null) {
            unSelectFields.clear();
        }
        this.groupby = null;
        this.distinct = null;
    }

    public MpaasQuery or() {
        clauseConjuction = "or";
        return this;
    }

    public MpaasQuery and() {
        clauseConjuction = "and";
        return this;
    }

    /**
     * Ignored before the first clause, since a leading conjunction has nothing to join.
     */
    public MpaasQuery conjuctionAnd() {
        if (clauses.isEmpty()) {
            return this;
        }
        groupConIndex.add(new ConjunctionPosition(clausePosition, clauses.size(), "and"));
        return this;
    }

    /**
     * Opens a parenthesised group at the current position, recording the conjunction in force so
     * the group joins the preceding clauses with it.
     */
    public MpaasQuery groupBegin() {
        ConjunctionPosition p = new ConjunctionPosition(clausePosition, clauses.size(), "(");
        p.setGroupConjunction(clauseConjuction);
        groupConIndex.add(p);
        return this;
    }

    /**
     * Closes the group at the current position. Its marker is stored like groupBegin's, so each
     * begin should be matched by an end for the executors to pair them.
     */
    public MpaasQuery groupEnd() {
        ConjunctionPosition p = new ConjunctionPosition(clausePosition, clauses.size(), ")");
        p.setGroupConjunction(clauseConjuction);
        groupConIndex.add(p);
        return this;
    }

    /**
     * Ignored before the first clause, like conjuctionAnd.
     */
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

    //解密rowid,并按clazz转换类型
    public Object decryptRowId(String content, Class clazz) {
        // The secret comes from config.rowIdSecret. Integer.class and Long.class parse the
        // decrypted text, throwing NumberFormatException if it is not numeric, and any other class
        // gets the String.
        String s = MpaasQueryUtil.decryptRowId(content, getRowIdSecret());
        if (clazz == Integer.class) {
            return Integer.parseInt(s);
        }
        if (clazz == Long.class) {
            return Long.parseLong(s);
        }
        return s;
    }
    //=======================开发者扩展方法结束=========================================

    public MpaasQuery include(String... fields) {
        // Names are stored upper-cased, so include("name") and include("NAME") are one entry.
        if (includeFields == null) {
            includeFields = new HashSet<>();
        }
        for (String s : Arrays.asList(fields)) {
            includeFields.add(s.toUpperCase());
        }
        return this;
    }

    public MpaasQuery exclude(String... fields) {
        if (excludeFields == null) {
            excludeFields = new HashSet<>();
        }
        for (String s : Arrays.asList(fields)) {
            excludeFields.add(s.toUpperCase());
        }
        return this;
    }

    /**
     * Unlike include and exclude, select keeps the given case, while unSelect lower-cases its
     * names.
     */
    public MpaasQuery select(String... fields) {
        Set<String> sf = getSelectFields();
        for (String s : Arrays.asList(fields)) {
            sf.add(s);
        }
        return this;
    }

    public MpaasQuery unSelect(String... fields) {
        Set<String> sf = getUnSelectFields();
        for (String s : Arrays.asList(fields)) {
            sf.add(s.toLowerCase());
        }
        return this;
    }

    /**
     * Splits on commas without trimming whitespace, as does select(String).
     */
    public MpaasQuery unSelect(String s) {
        return unSelect(s.split(","));
    }

    public MpaasQuery select(String s) {
        return select(s.split(","));
    }

    private Set<String> getSelectFields() {
        if (selectFields == null) {
            selectFields = new HashSet<>();
        }
        return selectFields;
    }

    private Set<String> getUnSelectFields() {
        if (unSelectFields == null) {
            unSelectFields = new HashSet<>();
        }
        return unSelectFields;
    }

    //=======================开发者通用方法2=========================================

    //给出where表达式的条件,给出字段名,模糊查询
    public MpaasQuery like(String field, String value) {
        return addClause(field, "like", value);
    }

    public MpaasQuery like(String field, String value, Boolean reverse) {
        return addClause(reverse, field, "like", value);
    }


    //给出where表达式的条件，给出字段名和对应的值,模糊查询不区分大小写
    public MpaasQuery likeNocase(String field, String value) {
        return addClause(field, "like no case", value);
    }

    public MpaasQuery likeNocase(String field, String value, Boolean reverse) {
        return addClause(reverse, field, "like no case", value);
    }


    //给出where表达式的条件，给出字段名,字段取反模糊查询
    public MpaasQuery notLike(String field, String value) {
        return addClause(field, "not like", value);
    }

    public MpaasQuery notLike(String field, String value, Boolean reverse) {
        return addClause(reverse, field, "not like", value);
    }


    //给出where表达式的条件，给出字段名，以value的val开头检索
    public MpaasQuery startWith(String field, String value) {
        return addClause(field, "^", value);
    }


    //给出where表达式的条件，以value的val结尾检索字段
    public MpaasQuery endWith(String field, String value) {
        return addClause(field, "$", value);
    }

    //给出where表达式的条件，给出字段名和对应的值,搜索相同值的字段
    public MpaasQuery eq(String field, Object value) {
        return addClause(field, "=", value);
    }

    //给出where表达式的条件，给出字段名和对应的值,查询字段不区分大小写
    public MpaasQuery eqNocase(String field, Object value) {
        return addClause(field, "eq no case", value);
    }

    //给出where表达式的条件，给出字段名和对应的值,搜索不等于这个值的字段
    public MpaasQuery ne(String field, Object value) {
        return addClause(field, "!=", value);
    }

    //给出where表达式的条件，给出字段名和对应的值,搜索比这个值小的字段
    public MpaasQuery lt(String field, Object value) {
        return addClause(field, "<", value);
    }

    //给出where表达式的条件，给出字段名和对应的值,搜索比这个值大的字段
    public MpaasQuery gt(String field, Object value) {
        return addClause(field, ">", value);
    }

    //给出where表达式的条件，给出字段名和对应的值,搜索比这个值小或相等的字段
    public MpaasQuery lteq(String field, Object value) {
        return addClause(field, "<=", value);
    }

    //给出where表达式的条件，给出字段名和对应的值,搜索比这个值大或相等的字段
    public MpaasQuery gteq(String field, Object value) {
        return addClause(field, ">=", value);
    }

    //给出where表达式的条件，给出字段名,字段的值为空
    public MpaasQuery isNull(String field) {
        return addClause(field, "is null");
    }

    //给出where表达式的条件，给出字段名,字段的值不为空
    public MpaasQuery isNotNull(String field) {
        return addClause(field, "is not null");
    }

    //给出where表达式的条件，要查询的字段名和值,搜索字段包含这个集合值
    public MpaasQuery in(String field, Object... values) {
        return addClause(field, "in", values);
    }

    public MpaasQuery in(String field, Collection values) {
        return addClause(field, "in", values.toArray());
    }

    //给出where表达式的条件，要查询的字段名和值,搜索不包含这个集合值
    public MpaasQuery notIn(String field, Object... values) {
        return addClause(field, "not in", values);
    }

    public MpaasQuery notIn(String field, Collection values) {
        return addClause(field, "not in", values.toArray());
    }

    /**
     * Guard for required inputs. A null array, or any item that is null, an empty string as judged
     * by MpaasUtil.strEmpty, or an empty collection, marks the query empty. It stops at the first
     * such item and adds no clause.
     */
    public MpaasQuery notNull(Object... items) {
        if (items == null) {
            emptyResult = true;
            return this;
        }
        for (Object item : items) {
            if (item == null) {
                emptyResult = true;
                return this;
            }
            if (item instanceof String && MpaasUtil.strEmpty((String) item)) {
                emptyResult = true;
                return this;
            }
            if (item instanceof Collection && ((Collection) item).size() == 0) {
                emptyResult = true;
                return this;
            }
        }
        return this;
    }

    //给出select字段做独一无二检索
    public MpaasQuery distinct(String fields) {
        this.distinct = fields;
        return this;
    }

    //调用数据库存在的函数,给出函数的名字和对应的params
    public Object callFunction(String funName, Object... paramAndResult) {
        // Returns only the first value the adapter reports, or null when the list is null or
        // empty.
        List<Object> result = dbAdapter.executeProcedure("FUNCTION", funName, paramAndResult);
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    //调用数据库存在的过程,给出过程的名字和对应的params
    public List<Object> callProcedure(String procName, Object... paramAndResult) {
        return dbAdapter.executeProcedure("PROCEDURE", procName, paramAndResult);
    }

    //根据主键是否有值,更新或者插入单条记录
    public void doMerge(Object item) {
        // Binds the item and inspects its metadata. It updates when the item is a BasePojo with a
        // non-null pojoId or its row id field holds a value, and inserts otherwise.
        this.bind(item);
        PojoField idField = getPojoMetaInfo().getRowIdField();
        if ((item instanceof BasePojo && ((BasePojo) item).pojoId() != null
                || idField != null && idField.getValue(item) != null)) {
            this.doUpdate(item);
        } else {
            this.doInsert(item);
        }
    }

    /**
     * Null values are rejected at once. The variable is named "va_" plus the name, so
     * setVar("tenant", 5) yields "va_tenant", a namespace apart from the field-based clause
     * variables.
     */
    public MpaasQuery setVar(String name, Object value) {
        if (value == null) {
            throw new MpaasRuntimeException("variable %s is null", name);
        }
        Clause c = new Clause(name, value);
        c.setVariable("va_" + name);
        variables.add(c);
        return this;
    }

    /**
     * Falls back to the fields queued by update(field, value), in queue order, and stores the
     * result so later calls return the same array.
     */
    private String[] getUpdateFieldNames() {
        if ((updateFieldNames == null || updateFieldNames.length == 0)
                && updateField != null && updateField.size() > 0) {
            updateFieldNames = new String[updateField.size()];
            for (int i = 0; i < updateFieldNames.length; i++) {
                updateFieldNames[i] = updateField.get(i).getField();
            }
        }
        return updateFieldNames;
    }

    private boolean isBatchInsert() {
        return pojo != null && pojo instanceof Collection;
    }

    public MpaasQuery pageBegin(Integer pageBegin) {
        this.pageBegin = pageBegin;
        return this;
    }

    /**
     * Gathers every builder field into one QueryInfo for the executors. It also triggers the lazy
     * metadata load through getPojoMetaInfo and the update-name fallback through
     * getUpdateFieldNames, so it must run after bind and the update calls.
     */
    private QueryInfo buildQueryInfo() {
        QueryInfo info = new QueryInfo();
        info.setTable(table);
        info.setClauses(clauses);
        info.setRowId(rowid);
        info.setPojoClazz(pojoClazz);
        info.setPojo(pojo);
        info.setOrderby(orderby);
        info.setGroupby(groupby);
        info.setPage(page);
        info.setPageSize(pageSize);
        info.setGroupConIndex(groupConIndex);
        info.setPojoMeta(getPojoMetaInfo());
        info.setDistinct(distinct);
        info.setUpdateField(updateField);
        info.setSelectFields(selectFields);
        info.setUnSelectFields(unSelectFields);
        info.setIncludeFields(includeFields);
        info.setExcludeFields(excludeFields);
        info.setFullUpdate(fullUpdate);
        info.setRowIdSecret(getRowIdSecret());
        info.setDbAdapter(dbAdapter);
        info.setDialect(dialect);
        info.setParams(params);
        info.setVariables(variables);
        info.setViewQueryMode(viewQueryMode);
        info.setViewName(viewName);
        info.setViewConverted(viewConverted);
        info.setUpper2Underline(upper2Underline);
        info.setConfig(config);
        info.setSql(sql);
        info.setCountSQL(countSQL);
        info.setClauseConjuction(clauseConjuction);
        info.setExcelFileName(excelFileName);
        info.setRowVersion(rowVersion);
        info.setPojoInfo(pojoInfo);
        info.setUpdateFieldNames(getUpdateFieldNames());
        info.setPageBegin(pageBegin);
        info.setEnableCountQuery(enableCountQuery);
        return info;
    }

    //获取rowid加解密用的密钥
    private String getRowIdSecret() {
        return config.rowIdSecret;
    }

    /**
     * Clears the count-query flag that buildQueryInfo sends with the query; doQueryFirst(Class)
     * turns it off temporarily by itself.
     */
    public MpaasQuery disableCountQuery() {
        this.enableCountQuery = false;
        return this;
    }

    public MpaasQuery enableCountQuery() {
        this.enableCountQuery = true;
        return this;
    }

}
