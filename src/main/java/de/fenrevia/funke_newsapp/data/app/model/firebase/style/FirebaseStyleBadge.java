/*
 * Immutable badge style: a text style for its title plus a background color string, read from the
 * title and backgroundColor keys.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleBadge {

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    public FirebaseStyleBadge(FirebaseStyleItem title, String backgroundColor) {
        this.title = title;
        this.backgroundColor = backgroundColor;
    }
}
