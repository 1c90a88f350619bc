/*
 * Style for the paywall's test phase view, nested under the testPhaseView key: four text styles
 * for the category, title, details and description. Gson fills the final fields from these keys
 * and leaves any missing one null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePaywallTestPhase {

    @Expose
    @SerializedName("category")
    public final FirebaseStyleItem category;

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("details")
    public final FirebaseStyleItem details;

    @Expose
    @SerializedName("description")
    public final FirebaseStyleItem description;

    public FirebaseStylePaywallTestPhase(FirebaseStyleItem category, FirebaseStyleItem title, FirebaseStyleItem details, FirebaseStyleItem description) {
        this.category = category;
        this.title = title;
        this.details = details;
        this.description = description;
    }
}
