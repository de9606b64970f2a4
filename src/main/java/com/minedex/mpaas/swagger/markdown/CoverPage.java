/*
 * Renders a cover page from ApiInfo: the logo image, a level-one title holding title and version,
 * an optional slogan quote and tip list item, then the entry link.
 */
package com.minedex.mpaas.swagger.markdown;

import com.minedex.mpaas.swagger.model.ApiInfo;

public class CoverPage extends MarkdownFragment {
    private ApiInfo apiInfo;
    public CoverPage(ApiInfo apiInfo){
        this.apiInfo= apiInfo;
    }

    @Override
    public String markup() {
        // image adds no line break of its own, so this doubleLine is what separates the logo from
        // the title.
        this.image(apiInfo.getLogo());
        this.doubleLine();
        this.title(f("%s <small>%s</small>",apiInfo.getTitle(),apiInfo.getVersion()));
        if(apiInfo.getSlogon() != null){
            this.quote(apiInfo.getSlogon());
        }
        this.line();
        if(apiInfo.getTip() != null)
            this.list(apiInfo.getTip());
        this.link(apiInfo.getGoName(),apiInfo.getGoLink());
        return content();
    }
}
