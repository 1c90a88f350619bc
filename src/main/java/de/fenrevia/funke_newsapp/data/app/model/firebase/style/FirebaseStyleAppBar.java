/*
 * Immutable app bar style holding one background color string from the backgroundColor key, stored
 * unparsed.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleAppBar {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    public FirebaseStyleAppBar(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

}
