/*
 * Builds a page by joining the Markdown of each API fragment in list order, with one line break
 * after each, in this page's own buffer.
 */
package com.minedex.mpaas.swagger.markdown;

import java.util.List;

public class ApiContentPage extends MarkdownFragment {
    private List<ApiFragment> apiFragments;

    public ApiContentPage(List<ApiFragment> apiFragments) {
        this.apiFragments = apiFragments;
    }

    @Override
    public String markup() {
        for(ApiFragment f : apiFragments){
            this.append(f.markup());
            this.line();
        }
        return this.content();
    }
}
