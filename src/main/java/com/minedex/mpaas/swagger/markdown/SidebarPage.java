/*
 * Renders a numbered sidebar: each top-level Nav becomes a list entry "n.Name" and each child a
 * link numbered "n.m", e.g. the second nav's first child shows as "2.1 Name".
 */
package com.minedex.mpaas.swagger.markdown;

import com.minedex.mpaas.swagger.model.Nav;

import java.util.List;

public class SidebarPage extends  MarkdownFragment {
    private List<Nav> navs;
    public SidebarPage(List<Nav> navs) {
        this.navs = navs;
    }

    @Override
    public String markup() {
        int top =1,sub =1;
        for(Nav nav : navs){
            this.nav(top+"."+nav.getName());
            if(nav.getChild() != null){
                // Child numbering restarts for each parent.
                sub = 1;
                for(Nav nc : nav .getChild()){
                    this.navLink(String.format("%d.%d %s",top,sub,nc.getName()),nc.getHref());
                    sub++;
                }
            }
            top++;
        }
        return this.content();
    }
}
