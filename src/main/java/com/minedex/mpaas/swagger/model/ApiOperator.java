/*
 * Describes one API operation and builds sample request and response text from its parameter and
 * response models. The two example getters compute their result from input and output on every
 * call instead of returning the stored example strings. JSON text comes from fastjson with pretty
 * formatting turned on.
 */
package com.minedex.mpaas.swagger.model;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApiOperator {
    private String method;
    private String path;
    private List<Parameter> input = new ArrayList<>();
    private String inputExample;
    private Response output;
    private String outputExample;
    private String remark;
    private String name;
    private String function;
    private String id;
    private String api;


    public String getMethod() {
        return method;
    }
    public void setMethod(String method) {
        this.method = method;
    }
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public List<Parameter> getInput() {
        return input;
    }
    public void setInput(List<Parameter> input) {
        this.input = input;
    }
    /**
     * Returns placeholder text when there are no parameters. For GET, all parameters are flattened
     * into a query string; for any other method only the first parameter's sample map is
     * serialized, as a single request body.
     */
    public String getInputExample() {
        if(input == null || input.size() <=0)
            return "无输入参数";
        if("GET".equalsIgnoreCase(method)){
            return generateParameterURL();
        } else {
            return JSON.toJSONString(this.input.get(0).toMap(),true);
        }

    }
    /**
     * Joins every key of every parameter map as key=value separated by &, e.g. fields id and name
     * give "id=0&name=string", in HashMap iteration order; values are not URL-encoded.
     */
    private String generateParameterURL(){
        StringBuffer buf = new StringBuffer();
        for(Parameter p : input){
            Map<String,Object> m = p.toMap();
            for(String key: m.keySet()) {
                if(buf.length() > 0)buf.append("&");
                buf.append(String.format("%s=%s",key,m.get(key)));
            }
        }
        return buf.toString();
    }
    public void setInputExample(String inputExample) {
        this.inputExample = inputExample;
    }
    public Response getOutput() {
        return output;
    }
    public void setOutput(Response output) {
        this.output = output;
    }
    public String getOutputExample() {
        // Returns placeholder text when there is no response or the response has no schema.
        if(output == null ||  output .getSchema() == null){
            return "无输出参数";
        }else{
            List<Field> fs = output.getSchema().getFields();
            Map<String,Object> output = this.output.getSchema().toMap();
            // A single-field schema is unwrapped to that field's value: a string field gives the
            // quoted sample, e.g. "\"string\"", and any other type gives its JSON. Several fields
            // give the whole map as one JSON object.
            if(fs.size() == 1){
                Field f = fs.get(0);
                if(f.isString()){
                    return  "\""+output.get(f.getName())+"\"";
                }else{
                    return  JSON.toJSONString(output.get(f.getName()),true);
                }
            }else{
                return JSON.toJSONString(this.output.getSchema().toMap(),true);
            }
        }
    }
    public void setOutputExample(String outputExample) {
        this.outputExample = outputExample;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }
}
