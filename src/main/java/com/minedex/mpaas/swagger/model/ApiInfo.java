/*
 * Holds the cover-page settings that CoverPage reads. Logo, link label and link target have
 * defaults, while title, version, slogan and tip start as null.
 */
package com.minedex.mpaas.swagger.model;

public class ApiInfo {
    private String logo ="logo.png";
    /**
     * If title or version is left unset, CoverPage's String.format prints it as the text null.
     */
    private String title;
    private String version;
    /**
     * When slogan or tip is null, CoverPage skips the quote or list line entirely.
     */
    private String slogon;
    private String tip;
    private String goName="查看文档";
    /**
     * Default target of the cover link, a relative Markdown file name.
     */
    private String goLink="api_1.md";



    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getSlogon() {
        return slogon;
    }
    public void setSlogon(String slogon) {
        this.slogon = slogon;
    }
    public String getTip() {
        return tip;
    }
    public void setTip(String tip) {
        this.tip = tip;
    }
    public String getGoName() {
        return goName;
    }
    public void setGoName(String goName) {
        this.goName = goName;
    }
    public String getGoLink() {
        return goLink;
    }
    public void setGoLink(String goLink) {
        this.goLink = goLink;
    }


}
