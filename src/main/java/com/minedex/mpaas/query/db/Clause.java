/*
 * Holds one query condition: a field, an operator, one or more values, an and/or conjunction, an
 * optional reverse flag and a placeholder format for SQL generation. Values are kept in a list,
 * and the single-value accessors read or overwrite its first entry. Clauses sort by field name
 * length, longest first.
 */
package com.minedex.mpaas.query.db;

import java.util.ArrayList;
import java.util.List;

public class Clause implements Comparable<Clause>{
    public static final String AND = "and";
    public static final String OR = "or";
    private String field;
    private String variable;
    private String op;
    private List<Object> values;
    private Object tag;
    private String conjunction =AND;
    /**
     * Default placeholder pattern; it can be replaced through setVariableFormat, e.g. with
     * #{params.%s}.
     */
    private String variableFormat=":%s";
    private Boolean reverse;

    private int position;

    /**
     * This form always stores reverse as false.
     */
    public Clause(String field, String op,String conjunction,Object... value) {
        init(false,field,op,conjunction,value);
    }

    public Clause(Boolean reverse,String field, String op,String conjunction,Object... value) {
       init(reverse,field,op,conjunction,value);
    }


    /**
     * An absent or empty value array stores a single null, so the list still has one entry. For
     * example, new Clause("age","is null","and") yields values [null].
     */
    private void init(Boolean reverse,String field, String op,String conjunction,Object... value ){
        this.field = field;
        this.reverse=reverse;
        this.conjunction=conjunction;
        this.op=op;
        if (value==null||value.length==0){
            addValue(null);
        }else{
            for (Object item:value) {
                addValue(item);
            }
        }
    }

    public String getVariableFormat() {
        return variableFormat;
    }

    public void setVariableFormat(String variableFormat) {
        this.variableFormat = variableFormat;
    }

    /**
     * This form leaves op and reverse null and the conjunction at and.
     */
    public Clause(String field, Object value) {
        this.field = field;
        addValue(value);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public List<Object> getValues() {
        return this.values;
    }

    public Object getValue() {
        List<Object> values=getValues();
        if (values!=null&&values.size()>0){
            return values.get(0);
        }
        return null;
    }

    public void setValues(List<Object> values) {
        this.values = values;
    }

    /**
     * Replaces only the first value, or creates the list holding it when empty; any further values
     * are kept.
     */
    public void setValue(Object value) {
        if (values==null||values.size()==0){
            values=new ArrayList<Object>();
            values.add(value);
        }else{
            values.set(0,value);
        }
    }

    public void addValue(Object value){
        if (values==null){
            values=new ArrayList<Object>();
        }
        values.add(value);
    }

    /**
     * Without an explicit variable, the name is v_ plus the field, e.g. field name gives v_name.
     * Clauses on the same field therefore get the same name unless one is set.
     */
    public String getVariable() {
        if (variable==null){
            return "v_"+this.field;
        }
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getConjunction() {
        return conjunction;
    }

    public void setConjunction(String conjunction) {
        this.conjunction = conjunction;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Returns the boxed flag, which is null after the two-argument constructor.
     */
    public Boolean isReverse() {
        return reverse;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public Clause setReverse(Boolean reverse) {
        this.reverse = reverse;
        return this;
    }

    @Override
    public int compareTo(Clause o) {
        if (o==null||o.getField()==null||this.getField()==null){
            return 0;
        }
        return  o.getField().length()-this.getField().length();
    }
}
