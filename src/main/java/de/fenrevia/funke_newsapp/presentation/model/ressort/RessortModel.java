/*
 * Immutable bundle of teaser cells plus the ids of the ressort they belong to. The full
 * constructor sets every field; the short one fills only the cells.
 */
package de.fenrevia.funke_newsapp.presentation.model.ressort;

import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseModel;

import java.util.List;

/**
 * The cells of a ressort page or of a search result. Search results carry no ressort ids.
 */
public class RessortModel {
    public final String ressortId;
    public final String mainRessortId;
    public final String ivw;
    public final List<BaseModel> baseModels;
    public final boolean multipleRessorts;

    public RessortModel(String ressortId, String mainRessortId, String ivw, List<BaseModel> baseModels,
                        boolean multipleRessorts) {
        this.ressortId = ressortId;
        this.mainRessortId = mainRessortId;
        this.ivw = ivw;
        this.baseModels = baseModels;
        this.multipleRessorts = multipleRessorts;
    }

    /**
     * Search form: ressortId, mainRessortId and ivw become null and multipleRessorts becomes
     * false, so readers must handle null ids.
     */
    public RessortModel(List<BaseModel> baseModels) {
        this(null, null, null, baseModels, false);
    }
}
