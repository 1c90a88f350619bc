/*
 * Gson model holding one background gradient style, read from the JSON key backgroundGradient and
 * fixed at construction; nothing else is mapped.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForceUpdateView{
    @Expose
    @SerializedName("backgroundGradient")
    public final FirebaseStyleBackgroundGradient backgroundGradient;

    public ForceUpdateView(FirebaseStyleBackgroundGradient backgroundGradient) {
        this.backgroundGradient = backgroundGradient;
    }
}
