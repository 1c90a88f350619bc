/*
 * Immutable Gson model holding four style entries parsed from JSON: headline, description and text
 * as FirebaseStyleItem, and the badge as a FirebaseStyleSuperItem.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleUserAccountNotLoggedIn {
    @Expose
    @SerializedName("headline")
    public final FirebaseStyleItem headline;

    /**
     * Read from the JSON key statusBadge; the Java field name plays no part in the mapping, so
     * only the annotation has to match the data.
     */
    @Expose
    @SerializedName("statusBadge")
    public final FirebaseStyleSuperItem firebaseStyleBadge;

    @Expose
    @SerializedName("description")
    public final FirebaseStyleItem description;

    @Expose
    @SerializedName("text")
    public final FirebaseStyleItem text;

    public FirebaseStyleUserAccountNotLoggedIn(FirebaseStyleItem headline, FirebaseStyleSuperItem firebaseStyleBadge, FirebaseStyleItem description, FirebaseStyleItem text) {
        this.headline = headline;
        this.firebaseStyleBadge = firebaseStyleBadge;
        this.description = description;
        this.text = text;
    }
}
