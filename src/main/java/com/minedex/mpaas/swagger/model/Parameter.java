/*
 * A schema model whose fields produce sample data through toMap, which recurses into referenced
 * schemas. The expanding flag marks a schema whose toMap is running right now, and it stops self
 * or mutual references from recursing forever.
 */
package com.minedex.mpaas.swagger.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parameter {

    private String name;
    private boolean ref =false;
    private List<Field> fields = new ArrayList<>();
    private List<String> required =new ArrayList<>();
    //toMap展开中，自身或相互引用时不再展开
    private boolean expanding = false;


    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public List<Field> getFields() {
        return fields;
    }
    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
    public void addField(Field f){
        this.fields.add(f);
    }

    public boolean isRef() {
        return ref;
    }
    public void setRef(boolean ref) {
        this.ref = ref;
    }
    /**
     * Sets expanding for the length of the loop and clears it at the end. A referenced schema that
     * is still expanding gives an empty map inside an array and null for a plain reference.
     */
    public Map<String,Object> toMap(){
        Map<String,Object> m = new HashMap<>();
        expanding = true;
        for(Field f : fields){
            String type = f.getType();
            String format = f.getFormat();
            Object value = getSampleValue(type,format);
            // No primitive sample means an array, a reference or an unknown type; an unknown type
            // stays null in the map.
            if(value == null){
                if("array".equals(type)){
                    if(f.getSchema() != null) {
                        List<Map<String, Object>> array = new ArrayList<>();
                        if (f.getSchema().expanding) {
                            array.add(new HashMap<>());
                        } else {
                            array.add(f.getSchema().toMap());
                        }
                        value = array;
                    }else{
                        // An array without a schema uses its ref as the item type, e.g. ref
                        // "integer" gives [0].
                        List<Object> array = new ArrayList<>();
                        array.add(getSampleValue(f.getRef(),f.getFormat()));
                        value =array;
                    }
                }else if(f.getRef() != null && f.getSchema() != null){
                    if(!f.getSchema().expanding){
                        value =  f.getSchema().toMap();
                    }
                }
            }
            m.put(f.getName(),value);
        }
        expanding = false;
        return m;
    }
    private Object getSampleValue(String type,String format){
        Object value = null;
        if("string".equals(type)){
            value = "string";
            if("date-time".equals(format)){
                // A date-time sample uses the current time's toString, so the output differs from
                // run to run.
                value = Calendar.getInstance().getTime().toString();
            }
        }else if("integer".equals(type)){
            value = 0;
        }else if("number".equals(type)){
            // A number with no recognized format stays Integer 0; the double and float formats
            // give typed zeros.
            value = 0;
            if("double".equals(format)){
                value = new Double(0.0);
            }else if("float".equals(format)){
                value = new Float(0.0f);
            }
        }else if("object".equals(type)){
            Map<String,Object> data = new HashMap<>();
            // An object type is shown as a one-entry placeholder map.
            data.put("key","value");
            value = data;
        }else if("boolean".equals(type)){
            value = true;
        }
        return value;
    }
    public List<String> getRequired() {
        return required;
    }
    public void setRequired(List<String> required) {
        this.required = required;
    }
    /**
     * Scans the required names in order and matches by case-sensitive equals.
     */
    public  boolean fieldRequired(String field){
        for(String s:required){
            if(s.equals(field))return true;
        }
        return false;
    }
}
