/*
 * Turns a narrow SQL-like string, select fields from name where conditions, into a QueryInfo
 * tagged lookup. One regex splits out the select list, the source name and the where text, and
 * three builders fill the same QueryInfo in that order. Each condition becomes a Clause whose
 * value is a quoted literal, a colon-prefixed parameter looked up by name, or a bare token.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.common.exception.MpaasBusinessException;
import com.minedex.mpaas.query.db.Clause;
import com.minedex.mpaas.query.db.Parameter;
import com.minedex.mpaas.query.model.QueryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleSqlHandler {
    /**
     * Keywords must be lowercase and a where part is required; group 2 is the first
     * whitespace-free token after from, and group 3 is everything after the next where.
     */
    public static final String SIMPLE_SQL_REGEX = "select\\s+(.*?)from\\s+([^\\s]+).*?where\\s+(.*)";
    /**
     * Captures the first word of each comma-separated item, so an item such as name alias yields
     * name.
     */
    public static final String SIMPLE_SELECT_REGEX = "\\s*(\\w+)(\\s+\\w+)*\\s*,?\\s*";
    /**
     * Groups are field, operator and value; the lazy operator group splits age >= :min into age,
     * >= and :min.
     */
    public static final String SIMPLE_WHERE_CLAUSE_REGEX = "(\\w+)\\s*(.*?)\\s*('[^']*'|\"[^\"]*\"|[\\w|'|:|\"]+)";
    public static final String STRING_S1 = "\\s*'([^']+)'\\s*";
    public static final String STRING_S2 = "\\s*\"([^\"]+)\"\\s*";
    public static final String STRING_S3 = "\\s*:(.*)\\s*";

    public static final Pattern SIMPLE_SQL_PATTERN = Pattern.compile(SIMPLE_SQL_REGEX, Pattern.DOTALL);
    public static final Pattern SIMPLE_SELECT_PATTERN = Pattern.compile(SIMPLE_SELECT_REGEX, Pattern.DOTALL);
    public static final Pattern SIMPLE_WHERE_CLAUSE_PATTERN = Pattern.compile(SIMPLE_WHERE_CLAUSE_REGEX, Pattern.DOTALL);
    public static final Pattern SIMPLE_STRING_S1 = Pattern.compile(STRING_S1, Pattern.DOTALL);
    public static final Pattern SIMPLE_STRING_S2 = Pattern.compile(STRING_S2, Pattern.DOTALL);
    public static final Pattern SIMPLE_STRING_S3 = Pattern.compile(STRING_S3, Pattern.DOTALL);

    private String sql;
    private Map<String,Object> params;
    private List<Parameter> originParams;
    private QueryInfo queryInfo;

    public SimpleSqlHandler(String sql, List<Parameter> params) {
        this.sql = sql;
        this.originParams = params;
        // Left null when there are no parameters, so parseValue then returns colon tokens as they
        // are.
        if(params!=null && !params.isEmpty()){
            this.params = new HashMap<String,Object>();
            for(Parameter p:params){
                this.params.put(p.getName(), p.getValue());
            }
        }
        queryInfo = new QueryInfo();
        queryInfo.setTag("lookup");
    }

    public QueryInfo buildQueryInfo(){
        if(sql==null){
            throw new MpaasBusinessException("NO SQL SPECIALED");
        }
        return simpleSqlParser(sql);
    }




    private QueryInfo simpleSqlParser(String sql){
        Matcher m1 = SIMPLE_SQL_PATTERN.matcher(sql);
        if(!m1.find()){
            throw new MpaasBusinessException("SQL IS NOT CORRECT");
        }
        String select = m1.group(1);
        String document = m1.group(2);
        String where = m1.group(3);
        buildSelectField(select);
        buildDocument(document);
        buildWhere(where);
        queryInfo.setParams(originParams);
        return queryInfo;
    }

    private void buildSelectField(String field){
        Matcher m1 = SIMPLE_SELECT_PATTERN.matcher(field);
        Set<String> fields = new HashSet<>();
        while(m1.find()){
            fields.add(m1.group(1));
        }
        // A select list without word characters, such as *, yields no fields and fails here.
        if(fields.isEmpty()){
            throw new MpaasBusinessException("SQL Select Field Is Not Specialed");
        }
        queryInfo.setSelectFields(fields);
    }

    private void buildDocument(String document){
        queryInfo.setTable(document);
    }

    /**
     * Rewrites and to a comma and or to a comma plus or, then splits: a = 1 and b = 2 or c = 3
     * becomes the pieces a = 1, b = 2 and or c = 3, the last keeping its or marker.
     */
    private void buildWhere(String where){
        where = where.replaceAll("\\s+and\\s+",",");
        where = where.replaceAll("\\s+or\\s+",", or ");
        String[] clauses = where.split(",");
        List<Clause> result = new ArrayList<>();
        for(String clause:clauses){
            if(clause!=null){
                result.addAll(buildSingleClause(clause));
            }
        }
        queryInfo.setClauses(result);
    }


    private List<Clause> buildSingleClause(String clause){
        String clauseConjuction = "and";
        // Only a piece that starts with whitespace, or, whitespace is an or clause; every other
        // piece joins with and.
        if(clause.matches("\\s+or\\s+.*")){
            clauseConjuction = "or";
        }
        List<Clause> clauses = new ArrayList<>();
        Matcher m = SIMPLE_WHERE_CLAUSE_PATTERN.matcher(clause.replaceFirst("^\\s+or\\s+", ""));
        while(m.find()){
            String left = m.group(1);
            String op = m.group(2);
            String right = m.group(3);
            clauses.add(new Clause(left,op, clauseConjuction, parseValue(right)));
        }
        return clauses;
    }

    /**
     * Quoted values lose their quotes, :name is looked up in the parameter map (null for an
     * unknown name), and anything else, numbers like 30 included, comes back as the raw string.
     */
    private Object parseValue(String s){
        Matcher m1 = SIMPLE_STRING_S1.matcher(s);
        if(m1.find()){
            return m1.group(1);
        }
        Matcher m2 = SIMPLE_STRING_S2.matcher(s);
        if(m2.find()){
            return m2.group(1);
        }

        Matcher m3 = SIMPLE_STRING_S3.matcher(s);
        if(m3.find() && params!=null){
            return params.get(m3.group(1));
        }
        return s;
    }
}
