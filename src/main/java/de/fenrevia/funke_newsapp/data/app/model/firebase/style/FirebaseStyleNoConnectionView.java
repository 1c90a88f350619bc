/*
 * A background color string and a text style for a description, read by Gson from the
 * backgroundColor and description keys; absent keys leave the fields null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleNoConnectionView {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("description")
    public final FirebaseStyleItem description;

    public FirebaseStyleNoConnectionView(String backgroundColor, FirebaseStyleItem description) {
        this.backgroundColor = backgroundColor;
        this.description = description;
    }
}
