/*
 * Gson model of one ressort with its child entries, its selection limits (multipleChoiceEnabled,
 * maxChoices), a format and a URL. The two constructors differ only in how isPlusRessort and url
 * are set.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StructureRessort {

    @SerializedName("id") @Expose public final String id;
    @SerializedName("title") @Expose public final String title;
    @SerializedName("multipleChoiceEnabled") @Expose public final boolean multipleChoiceEnabled;
    @SerializedName("maxChoices") @Expose public final int maxChoices;
    @SerializedName("children") @Expose public final List<StructureRessortChild> children;
    @SerializedName("format") @Expose public final String format;
    @SerializedName("url") @Expose public final String url;

    public final boolean isPlusRessort;

    /**
     * Used for ordinary ressorts: it keeps the given url and fixes isPlusRessort to false.
     */
    public StructureRessort(String _id, String title, boolean multipleChoiceEnabled, int maxChoices, List<StructureRessortChild> children, String format, String url) {
        this.id = _id;
        this.title = title;
        this.multipleChoiceEnabled = multipleChoiceEnabled;
        this.maxChoices = maxChoices;
        this.children = children;
        this.format = format;
        this.url = url;

        isPlusRessort = false;
    }

    /**
     * Takes isPlusRessort from the caller but has no url parameter, so every object built this way
     * has a null url.
     */
    public StructureRessort(String _id, String title, boolean multipleChoiceEnabled, int maxChoices, List<StructureRessortChild> children, boolean isPlusRessort, String format) {
        this.id = _id;
        this.title = title;
        this.multipleChoiceEnabled = multipleChoiceEnabled;
        this.maxChoices = maxChoices;
        this.children = children;
        this.format = format;

        this.isPlusRessort = isPlusRessort;
        this.url = null;
    }
}
