/*
 * Wrapper that holds a single headline widget configuration under the key headlineWidget and adds
 * no logic of its own.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigWidgets {

    @Expose
    @SerializedName("headlineWidget")
    public final FirebaseConfigHeadlineWidget headlineWidget;

    public FirebaseConfigWidgets(FirebaseConfigHeadlineWidget headlineWidget) {
        this.headlineWidget = headlineWidget;
    }
}
