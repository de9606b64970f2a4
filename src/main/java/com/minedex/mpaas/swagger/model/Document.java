/*
 * Root of the generated document, holding the API info, the list of API groups and the navigation
 * tree; both lists stay null until they are set.
 */
package com.minedex.mpaas.swagger.model;

import java.util.List;

public class Document {
    private ApiInfo apiInfo;
    private List<Api> api;
    private List<Nav> nav;

    public ApiInfo getApiInfo() {
        return apiInfo;
    }
    public void setApiInfo(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;
    }
    public List<Api> getApi() {
        return api;
    }
    public void setApi(List<Api> api) {
        this.api = api;
    }
    public List<Nav> getNav() {
        return nav;
    }
    public void setNav(List<Nav> nav) {
        this.nav = nav;
    }
}
