/*
 * Gson model for one ressort: its id, title, adzone and ivw strings, its list of ArticleCards and
 * a paywallGloballyDisabled flag, all fixed at construction.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ressort {

    @Expose
    @SerializedName("id")
    public final String id;
    @Expose
    @SerializedName("title")
    public final String title;
    @Expose
    @SerializedName("adzone")
    public final String adzone;
    @Expose
    @SerializedName("ivw")
    public final String ivw;
    @Expose
    @SerializedName("articleCards")
    public final List<ArticleCard> articleCards;
    /**
     * A boxed Boolean, so it can be null when the constructor gets null or the JSON lacks the key;
     * unboxing a null throws NullPointerException.
     */
    @Expose
    @SerializedName("paywallGloballyDisabled")
    public final Boolean paywallGloballyDisabled;

    public Ressort(String id, String title, String adzone, String ivw, List<ArticleCard> articleCards, Boolean paywallGloballyDisabled) {
        this.id = id;
        this.title = title;
        this.adzone = adzone;
        this.ivw = ivw;
        this.articleCards = articleCards;
        this.paywallGloballyDisabled = paywallGloballyDisabled;
    }
}
