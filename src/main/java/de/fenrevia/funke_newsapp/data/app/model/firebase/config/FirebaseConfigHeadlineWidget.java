package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the headline widget configuration part of the Firebase configuration.
 */
public class FirebaseConfigHeadlineWidget {
    /**
     * The JSON key is ressortId while the field is spelled resortId; keep the annotation if the
     * field is renamed.
     */
    @SerializedName("ressortId")
    @Expose
    public final String resortId;
    /**
     * Maps the JSON key title to widgetTitle.
     */
    @SerializedName("title")
    @Expose
    public final String widgetTitle;

    public FirebaseConfigHeadlineWidget(String resortId, String widgetTitle) {
        this.resortId = resortId;
        this.widgetTitle = widgetTitle;
    }
}
