/*
 * Immutable set of three button styles, primary, secondary and unimpressive, each a
 * FirebaseStyleSuperItem read from its own key.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleButtons {

    @Expose
    @SerializedName("primaryButton")
    public final FirebaseStyleSuperItem primaryButton;

    @Expose
    @SerializedName("secondaryButton")
    public final FirebaseStyleSuperItem secondaryButton;

    @Expose
    @SerializedName("unimpressiveButton")
    public final FirebaseStyleSuperItem unimpressiveButton;

    /**
     * All three parameters share one type, so argument order alone decides which style becomes
     * primary, secondary or unimpressive. A swap compiles silently.
     */
    public FirebaseStyleButtons(FirebaseStyleSuperItem primaryButton,
                                FirebaseStyleSuperItem secondaryButton,
                                FirebaseStyleSuperItem unimpressiveButton) {
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.unimpressiveButton = unimpressiveButton;
    }
}
