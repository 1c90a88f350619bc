/*
 * Immutable gradient holding an ordered list of color strings from the colors key. List order is
 * kept as parsed, and its size is not checked.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FirebaseStyleBackgroundGradient {

    @Expose
    @SerializedName("colors")
    public final List<String> colors;

    public FirebaseStyleBackgroundGradient(List<String> colors) {
        this.colors = colors;
    }

}
