/*
 * Row model that closes a ressort block: it only carries the Ressort, reports no meta or extra
 * information, is never premium and always returns view type 9.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models;

import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ArticleMeta;
import de.fenrevia.funke_newsapp.presentation.page.teasers.ExtraTypes;

import java.util.List;

public class ResortBlockFooterCell extends BaseModel {

    private final Ressort ressort;

    public ResortBlockFooterCell(Ressort ressort) {
        this.ressort = ressort;
    }

    @Override
    public List<ArticleMeta> getArticleMeta() {
        return null;
    }

    @Override
    public ExtraTypes getExtraInformation() {
        return null;
    }

    public Ressort getRessort() {
        return ressort;
    }

    @Override
    public int getViewType() {
        // Fixed for every footer, unlike CellModel, whose type depends on its card.
        return 9;
    }

    @Override
    public boolean isPlusArticle() {
        return false;
    }
}
