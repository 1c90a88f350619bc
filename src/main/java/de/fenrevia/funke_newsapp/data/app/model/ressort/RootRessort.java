/*
 * Top-level Gson model: id, ivw and adzone strings plus the list of Ressort objects under the JSON
 * key ressorts, each holding its own ArticleCards.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RootRessort{

    @Expose
    @SerializedName("id")
    public final String id;
    @Expose
    @SerializedName("ivw")
    public final String ivw;
    @Expose
    @SerializedName("adzone")
    public final String adzone;
    @Expose
    @SerializedName("ressorts")
    public final List<Ressort> ressorts;

    public RootRessort(String id, String ivw, String adzone, List<Ressort> ressorts) {
        this.id = id;
        this.ivw = ivw;
        this.adzone = adzone;
        this.ressorts = ressorts;
    }
}
