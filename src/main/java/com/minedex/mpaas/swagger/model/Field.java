/*
 * Describes one parameter or model property and renders its type for display, using the reference
 * name for arrays.
 */
package com.minedex.mpaas.swagger.model;

import com.minedex.mpaas.swagger.util.AppUtil;

public class Field {
    private String name;
    private String type;
    private String format;
    private String desc;
    private String ref;
    private Parameter schema;
    private Boolean required;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getFormat() {
        return format;
    }
    public void setFormat(String format) {
        this.format = format;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getRef() {
        return ref;
    }
    public void setRef(String ref) {
        this.ref = ref;
    }
    public Parameter getSchema() {
        return schema;
    }
    public void setSchema(Parameter schema) {
        this.schema = schema;
    }
    /**
     * An unset required flag counts as not required.
     */
    public boolean isRequired() {
        return required != null && required;
    }
    public void setRequired(Boolean required) {
        this.required = required;
    }
    public boolean isString() {
        return "string".equals(type);
    }

    /**
     * 文档中显示的类型: `array<模型>`, 或 类型(格式)
     */
    public String getHumanType() {
        // Arrays show the last path segment of the referenced model, so a ref of
        // #/definitions/User renders as `array<User>` in backticks; a null ref renders as
        // `array<null>`.
        if ("array".equals(type)) {
            return "`array<" + AppUtil.parseRefName(ref) + ">`";
        }
        // Other types add their format in parentheses, so type integer with format int64 gives
        // integer(int64); with no format the bare type is returned.
        return format == null ? type : type + "(" + format + ")";
    }
}
