/*
 * Holds a key style, value and tag, and reports whether the style reads as autoincrement.
 */
package com.minedex.mpaas.query.db.key;

public class KeyValue {
    private String style;
    private Object value;
    private Object tag;

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isAutoincrement() {
        // Case-insensitive and null-tolerant because the literal is the receiver: style
        // "autoIncrement" gives true, a null style gives false.
        return "AUTOINCREMENT".equalsIgnoreCase(style);
    }
}
