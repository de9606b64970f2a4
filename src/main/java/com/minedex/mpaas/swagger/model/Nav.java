/*
 * Navigation tree node with a name and a link; each child is added from just a name and a link.
 */
package com.minedex.mpaas.swagger.model;

import java.util.ArrayList;
import java.util.List;

public class Nav {
    private String name;
    private String href;
    private List<Nav> child;

    public Nav(String name, String href) {
        this.name = name;
        this.href = href;
    }

    public String getName() {
        return name;
    }
    public String getHref() {
        return href;
    }
    public List<Nav> getChild() {
        return child;
    }
    public void addChild(String name, String href) {
        // The child list is created on the first add, so getChild returns null for a leaf instead
        // of an empty list.
        if (child == null) {
            child = new ArrayList<>();
        }
        child.add(new Nav(name, href));
    }
}
