/*
 * Row model that opens a ressort block with a title; it has no meta or extra information, is never
 * premium and always reports view type 8.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;

import java.util.List;

public class ResortBlockHeaderCell extends BaseModel {

    private final String title;

    public ResortBlockHeaderCell(String title) {
        this.title = title;
    }

    @Override
    public List<ArticleMeta> getArticleMeta() {
        return null;
    }

    @Override
    public ExtraTypes getExtraInformation() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        // Constant for every header, whatever the title.
        return 8;
    }

    @Override
    public boolean isPlusArticle() {
        return false;
    }
}
