package com.minedex.mpaas.swagger.markdown;

import com.minedex.mpaas.swagger.model.ApiOperator;
import com.minedex.mpaas.swagger.model.Field;
import com.minedex.mpaas.swagger.model.Parameter;
import com.minedex.mpaas.swagger.model.Response;
import com.minedex.mpaas.swagger.util.AppUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Renders one operation as a top title, an info table, an input table, a JSON input example, an
 * output table and a JSON output example.
 */
public class ApiOperatorFragmet extends MarkdownFragment {
    private ApiOperator data;

    //正在展开的schema，自身或相互引用时不再展开
    private Set<String> expanding = new HashSet<>();


    public ApiOperatorFragmet(ApiOperator apiOperator) {
        data = apiOperator;
    }

    @Override
    public String markup() {
        // An operation without a name produces no text at all.
        if(data.getName()!= null){
            if(data.getFunction()  == null){
                docTopTitle(f("%s",data.getName()));
            }else{
                docTopTitle(f("%s  <small>%s</small>",data.getName(),data.getFunction()));
            }

            docSubTitle("接口信息");
            tableHeader("属性","值");
            tableRow("请求方法",data.getMethod());
            tableRow("路径",data.getPath());
            tableRow("描述",data.getName());
            line();
            docSubTitle("输入参数");
            tableHeader("参数名","必选","类型","说明");
            // Input rows have four cells (name, required, type, description). Output rows below
            // have three, matching their own header.
            parameterMarkup(data.getInput(),"无输入参数");
            line();
            docSubTitle("输入示例");
            highlight("json",data.getInputExample());
            line();
            docSubTitle("输出参数");
            tableHeader("参数名","类型","说明");
            responseMarkup(data.getOutput(),"无输出参数");
            line();
            docSubTitle("输出示例");
            highlight("json",data.getOutputExample());
        }
        return this.content();
    }
    /**
     * Writes input rows. With more than one parameter, each named parameter gets a name row before
     * its fields. A lone parameter's fields appear without one. A null or empty list writes the
     * tip as a single row.
     */
    private void parameterMarkup(List<Parameter> ps,String tip){
        if(ps == null || ps.size() == 0){
            this.tableRow(f("`%s`",tip));
        }else{
            for(Parameter p : ps){
                if(p.getName() != null && ps.size() >1)
                    this.tableRow(f("`%s`",p.getName()));
                if(p.getFields() != null){
                    for(Field fd : p.getFields()){
                        tableRow(fd.getName(), fd.isRequired() ? "是" : "否",fd.getHumanType(),fd.getDesc());
                    }
                }
            }
        }
    }
    private void responseMarkup(Response response,String tip){
       if(response == null){
           this.tableRow(f("`%s`",tip));
       }else{
           parameterMarkup(response.getSchema(),false);
       }
    }
    /**
     * Writes output rows for p, then recurses into each referenced schema among its fields. A
     * nested call (inner) always writes the schema's name row first. At top level the name row
     * appears only when p has a name and some field references a schema.
     */
    private void parameterMarkup(Parameter p,boolean inner){
        if(p == null) return;
        // Marked before descending so a schema that refers back to itself or to an ancestor is
        // skipped. Removed at the end so sibling branches can still expand it.
        expanding.add(p.getName());
        List<Parameter> ps = new ArrayList<>();
        boolean bok = false;
        if(p.getFields() != null){
            for(Field fd : p.getFields()){
                if (fd.getSchema() != null && fd.getSchema().isRef()){
                    bok =true;
                }
            }
        }
        if((p.getName() != null && bok) || inner)
            this.tableRow(f("`%s`",p.getName()));
        if(p.getFields() != null){
            for(Field fd : p.getFields()){
                String type = fd.getType();
                // For a referenced array, the element model name is shown: ref #/definitions/User
                // gives `array<User>`. Other referenced fields show their raw type in backticks.
                if(fd.getRef() != null){
                    if("array".equals(fd.getType())){
                        type = "`array<"+ AppUtil.parseRefName(fd.getRef())+">`";
                    }else{
                        type = "`"+type+"`";
                    }
                }else{
                    type = fd.getHumanType();
                }

                // An unnamed field shows 无 in the name cell.
                String name = fd.getName() == null ? "无":fd.getName();
                tableRow(name,type ,fd.getDesc());
                if(fd.getSchema() != null && fd.getSchema().isRef()){
                    ps.add(fd.getSchema());
                }
            }
        }
        // nested schemas are expanded; one already being expanded (a self or mutual reference) is not
        for(Parameter p1 : ps){
            if(!expanding.contains(p1.getName()))
                parameterMarkup(p1,true);
        }
        expanding.remove(p.getName());
    }

    public ApiOperator getData() {
        return data;
    }

    public void setData(ApiOperator data) {
        this.data = data;
    }

}
