/*
 * Separator row with no data of its own: null meta and extra information, never premium, view type
 * always 14.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;

import java.util.List;

public class ResortCellDivider extends BaseModel {

    @Override
    public List<ArticleMeta> getArticleMeta() {
        return null;
    }

    @Override
    public ExtraTypes getExtraInformation() {
        return null;
    }

    /**
     * Fixed for every divider, since there is no state to vary it.
     */
    @Override
    public int getViewType() {
        return 14;
    }

    @Override
    public boolean isPlusArticle() {
        return false;
    }
}
