/*
 * Carries the state of one query from construction to execution: target table or view, the pojo
 * and its metadata, clauses with their bound parameters, update fields, ordering, grouping, paging
 * and export field sets, plus the dialect and adapter that will run it. The list fields start as
 * empty ArrayLists, so builders can add to them in place without null checks; the Set and array
 * fields start null. Nearly every member is a plain accessor. The one derived value is
 * getRowIDName, which asks pojoMeta for the SQL column name of the row-id field.
 */
package com.minedex.mpaas.query.model;

import com.minedex.mpaas.pojo.PojoMeta;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.ConjunctionPosition;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.minedex.mpaas.query.db.DatabaseAdapter;
import com.minedex.mpaas.query.db.Dialect;
import com.minedex.mpaas.query.db.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 封装查询SQL的内部对象
 *
 */
public class QueryInfo {
    /**
     * 执行SQL
     */
    private String sql;

    /**
     * 数量SQL，用在分页条件下
     */
    private String countSQL;

    /**
     * 当前页
     */
    private Integer page;

    /**
     * 分页大小
     */
    private Integer pageSize;

    /**
     * 当前表名称
     */
    private String table;

    /**
     * 查询区别
     */
    private String distinct;

    /**
     * Pojo实体
     */
    private Object pojo;

    /**
     * Pojo类
     */
    private Class pojoClazz;

    /**
     * 是否启用驼峰命名转换
     */
    private Boolean upper2Underline;

    /**
     * 查询条件之间的拼装关系
     */
    private String clauseConjuction="and";

    /**
     * 导出的Excel文件名
     */
    private String excelFileName;

    /**
     * 数据版本
     */
    private Integer rowVersion;

    /**
     * 视图名称
     */
    private String viewName;

    /**
     * 是否视图查询模式查询（查询条件中的表字段替换成视图的属性名）
     */
    private boolean viewQueryMode=false;

    /**
     * 是否全量更新的PojoList
     */
    private boolean fullUpdate=true;

    /**
     * 查询条件列表。对应(where x=? and y <? or (z=? and j=?))中的单个条件
     * eg.[Clause(x,=,?),Clause(y,<,?),Clause(z,=,?),Clause(j,=,?)]
     */
    private List<Clause> clauses = new ArrayList<Clause>();

    /**
     * 参数列表
     */
    private List<Parameter> params=new ArrayList<Parameter>();

    /**
     * 更新字段
     */
    private List<Clause> updateField=new ArrayList<Clause>();

    /**
     * 排序
     */
    private List<Parameter> orderby=new ArrayList<Parameter>();

    /**
     * 变量
     */
    private List<Clause> variables=new ArrayList<Clause>();

    /**
     * 返回结果包含的字段
     */
    private Set<String> selectFields;

    /**
     * 返回结果不包含的字段
     */
    private Set<String> unSelectFields;


    /**
     * 导出时只包括此字段
     */
    private Set<String> includeFields;

    /**
     * 导出时不包括此字段
     */
    private Set<String> excludeFields;

    /**
     * 分组
     */
    private String groupby;

    /**
     * 数据库方言
     */
    private Dialect dialect;

    /**
     * 数据库适配器
     */
    private DatabaseAdapter dbAdapter;

    /**
     * 需要查询更新的字段名
     */
    private String[] updateFieldNames;

    /**
     * 将条件以or分组
     */
    private List<ConjunctionPosition> groupConIndex=new ArrayList<>();
    /**
     * Starts false and changes only through setViewConverted.
     */
    private boolean viewConverted=false;

    /**
     * pojo的Id
     */
    private String rowId;

    private String tag;

    /**
     * The source getRowIDName uses for the row-id column; while null, that method returns null.
     */
    private PojoMeta pojoMeta;

    /**
     * The configuration object attached to this query; nothing here reads it except its own
     * getter.
     */
    private MpaasQueryConfig config;

    private String rowIdSecret;

    private boolean tenantEnable = false;

    private String schema;
    
    /**
     * 执行的sql
     */
    public String getSql() {
        return sql;
    }
    public void setSql(String sql) {
        this.sql = sql;
    }
    public String getCountSQL() {
		return countSQL;
	}
	public void setCountSQL(String countSQL) {
		this.countSQL = countSQL;
	}
	/**
	 * Paging values are boxed, so an unset page or pageSize is null rather than zero.
	 */
	public Integer getPage() {
		return page;
	}
	public void setPage(Integer page) {
		this.page = page;
	}
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
	public Object getPojo() {
		return pojo;
	}
	public void setPojo(Object pojo) {
		this.pojo = pojo;
	}
	
	public Class getPojoClazz() {
		return pojoClazz;
	}
	public void setPojoClazz(Class pojoClazz) {
		this.pojoClazz = pojoClazz;
	}
	/**
	 * Boxed Boolean that may be null; getRowIDName passes it to getSqlColumnName exactly as
	 * stored.
	 */
	public Boolean getUpper2Underline() {
		return upper2Underline;
	}
	public void setUpper2Underline(Boolean upper2Underline) {
		this.upper2Underline = upper2Underline;
	}
	/**
	 * Defaults to "and" as the word joining clauses; setClauseConjuction replaces it with whatever
	 * string is given.
	 */
	public String getClauseConjuction() {
		return clauseConjuction;
	}
	public void setClauseConjuction(String clauseConjuction) {
		this.clauseConjuction = clauseConjuction;
	}
	
	public String getExcelFileName() {
		return excelFileName;
	}
	public void setExcelFileName(String excelFileName) {
		this.excelFileName = excelFileName;
	}
	/**
	 * Null until set, since the field has no initial value.
	 */
	public Integer getRowVersion() {
		return rowVersion;
	}
	public void setRowVersion(Integer rowVersion) {
		this.rowVersion = rowVersion;
	}
	
	public String getViewName() {
		return viewName;
	}
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	
	public boolean isViewQueryMode() {
		return viewQueryMode;
	}
	public void setViewQueryMode(boolean viewQueryMode) {
		this.viewQueryMode = viewQueryMode;
	}
	public List<Clause> getClauses() {
		return clauses;
	}
	/**
	 * Stores the caller's list itself, so later changes through either reference are shared.
	 * Passing null makes getClauses return null to later readers.
	 */
	public void setClauses(List<Clause> clauses) {
		this.clauses = clauses;
	}
	
	public List<Parameter> getParams() {
		return params;
	}
	/**
	 * Like the other list setters, this keeps the given list rather than copying it; params is
	 * what an adapter binds by name when it executes the SQL.
	 */
	public void setParams(List<Parameter> params) {
		this.params = params;
	}
	public List<Clause> getUpdateField() {
		return updateField;
	}
	public void setUpdateField(List<Clause> updateField) {
		this.updateField = updateField;
	}
	public List<Parameter> getOrderby() {
		return orderby;
	}
	public void setOrderby(List<Parameter> orderby) {
		this.orderby = orderby;
	}
	public List<Clause> getVariables() {
		return variables;
	}
	public void setVariables(List<Clause> variables) {
		this.variables = variables;
	}
	/**
	 * Unlike the lists, these field-name sets have no initial value and stay null until set.
	 */
	public Set<String> getSelectFields() {
		return selectFields;
	}
	public void setSelectFields(Set<String> selectFields) {
		this.selectFields = selectFields;
	}
	public Set<String> getUnSelectFields() {
		return unSelectFields;
	}
	public void setUnSelectFields(Set<String> unSelectFields) {
		this.unSelectFields = unSelectFields;
	}
	
	/**
	 * The export include/exclude sets also start as null.
	 */
	public Set<String> getIncludeFields() {
		return includeFields;
	}
	public void setIncludeFields(Set<String> includeFields) {
		this.includeFields = includeFields;
	}
	public Set<String> getExcludeFields() {
		return excludeFields;
	}
	public void setExcludeFields(Set<String> excludeFields) {
		this.excludeFields = excludeFields;
	}
	
	public String getGroupby() {
		return groupby;
	}
	public void setGroupby(String groupby) {
		this.groupby = groupby;
	}
	public Dialect getDialect() {
		return dialect;
	}
	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}
	/**
	 * The adapter that will execute this query, attached to the query object itself.
	 */
	public DatabaseAdapter getDbAdapter() {
		return dbAdapter;
	}
	public void setDbAdapter(DatabaseAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
	}
	/**
	 * Null until set; callers must handle a missing array.
	 */
	public String[] getUpdateFieldNames() {
		return updateFieldNames;
	}
	public void setUpdateFieldNames(String[] updateFieldNames) {
		this.updateFieldNames = updateFieldNames;
	}
	/**
	 * Positions that group clauses, held as ConjunctionPosition entries and initialised empty.
	 */
	public List<ConjunctionPosition> getGroupConIndex() {
		return groupConIndex;
	}
	public void setGroupConIndex(List<ConjunctionPosition> groupConIndex) {
		this.groupConIndex = groupConIndex;
	}
	public boolean isViewConverted() {
		return viewConverted;
	}
	public void setViewConverted(boolean viewConverted) {
		this.viewConverted = viewConverted;
	}
	
	public MpaasQueryConfig getConfig() {
		return config;
	}
	public void setConfig(MpaasQueryConfig config) {
		this.config = config;
	}


    public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}


    public PojoMeta getPojoMeta() {
		return pojoMeta;
	}
	public void setPojoMeta(PojoMeta pojoMeta) {
		this.pojoMeta = pojoMeta;
	}
	public String getDistinct() {
		return distinct;
	}
	public void setDistinct(String distinct) {
		this.distinct = distinct;
	}
	/**
	 * Defaults to true.
	 */
	public boolean isFullUpdate() {
		return fullUpdate;
	}
	public void setFullUpdate(boolean fullUpdate) {
		this.fullUpdate = fullUpdate;
	}
	public void setRowIdSecret(String rowIdSecret) {
		this.rowIdSecret = rowIdSecret;
	}
	public void setTenantEnable(boolean tenantEnable) {
		this.tenantEnable = tenantEnable;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * 主键的列名, 没有主键时为null
	 */
	public String getRowIDName() {
		// Both the metadata and its row-id field are checked, so a pojo without a row-id field
		// yields null here rather than an exception.
		if (pojoMeta == null || pojoMeta.getRowIdField() == null) {
			return null;
		}
		// The column name depends on upper2Underline, which is passed through unchanged, including
		// when it is null.
		return pojoMeta.getRowIdField().getSqlColumnName(upper2Underline);
	}
}
