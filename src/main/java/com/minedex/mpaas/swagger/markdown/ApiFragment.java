/*
 * Renders one API section as the Markdown of its operator fragments in list order, each followed
 * by a line break. The Api model travels alongside through its accessors, but markup does not read
 * it.
 */
package com.minedex.mpaas.swagger.markdown;

import com.minedex.mpaas.swagger.model.Api;

import java.util.List;

public class ApiFragment extends MarkdownFragment {
    private Api api;
    private List<ApiOperatorFragmet> apiOperatorFragmets;
    public ApiFragment(Api api, List<ApiOperatorFragmet> apiOperatorFragmets) {
        this.api = api;
        this.apiOperatorFragmets = apiOperatorFragmets;
    }

    @Override
    public String markup() {
        // Output builds up in the inherited buffer, so calling markup a second time appends the
        // operators again.
        for(ApiOperatorFragmet f : apiOperatorFragmets){
            this.append(f.markup());
            this.line();
        }
        return this.content();
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public List<ApiOperatorFragmet> getApiOperatorFragmets() {
        return apiOperatorFragmets;
    }

    public void setApiOperatorFragmets(List<ApiOperatorFragmet> apiOperatorFragmets) {
        this.apiOperatorFragmets = apiOperatorFragmets;
    }
}
