/*
 * Immutable sharing-text settings: a subject line, a short and a long text, and the boolean read
 * from shareWithLongText. The getters just return the stored fields.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigSharingText {

    @Expose
    @SerializedName("subjectLine")
    public final String subjectLine;

    @Expose
    @SerializedName("shortText")
    public final String shortText;

    @Expose
    @SerializedName("longText")
    public final String longText;

    @Expose
    @SerializedName("shareWithLongText")
    public final boolean shareWithLongText;

    public FirebaseConfigSharingText(String subjectLine, String shortText, String longText, boolean shareWithLongText) {
        this.subjectLine = subjectLine;
        this.shortText = shortText;
        this.longText = longText;
        this.shareWithLongText = shareWithLongText;
    }

    /**
     * The getters and the public final fields expose the same values, so callers may use either
     * and get identical results.
     */
    public String getLongText() {
        return longText;
    }

    public boolean getShareWithLongText() {
        return shareWithLongText;
    }

    public String getShortText() {
        return shortText;
    }

    public String getSubjectLine() {
        return subjectLine;
    }

}
