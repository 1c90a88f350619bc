/*
 * Gson model of one child entry of a ressort, with titles, a parent id, a default flag, a format
 * and a URL. Every field is final except selected, which the constructor does not set.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StructureRessortChild {

    @SerializedName("id") @Expose public final String id;
    @SerializedName("title") @Expose public final String title;
    @SerializedName("subTitle") @Expose public final String subTitle;
    @SerializedName("parentId") @Expose public final String parentId;
    @SerializedName("isDefault") @Expose public final boolean isDefault;
    @SerializedName("format") @Expose public final String format;
    @SerializedName("url") @Expose public final String url;
    /**
     * Mutable and left out of the constructor, so a child built through the constructor starts as
     * false until a caller or Gson sets it.
     */
    @SerializedName("selected") @Expose public boolean selected;

    public StructureRessortChild(String id, String title, String subTitle, String parentId, boolean isDefault, String format, String url) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.parentId = parentId;
        this.isDefault = isDefault;
        this.format = format;
        this.url = url;
    }
}
