/*
 * Row model carrying a search term and its result count, both fixed at construction. Like the
 * other non-article rows, it returns null meta and extra information, false for premium and the
 * constant view type 4.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;

import java.util.List;

public class SearchResultModel extends BaseModel{

    private final String searchTerm;
    /**
     * Stored as passed with no range check, so zero or negative counts are kept unchanged.
     */
    private final int searchCount;

    public SearchResultModel(String searchTerm, int searchCount) {
        this.searchTerm = searchTerm;
        this.searchCount = searchCount;
    }

    @Override
    public List<ArticleMeta> getArticleMeta() {
        return null;
    }

    @Override
    public ExtraTypes getExtraInformation() {
        return null;
    }

    public int getSearchResultCount(){
        return searchCount;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public boolean isPlusArticle() {
        return false;
    }
}
