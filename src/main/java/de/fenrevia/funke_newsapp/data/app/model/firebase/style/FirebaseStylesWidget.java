/*
 * Gson model wrapping a single style object, read from the JSON key headlineWidget and fixed once
 * by the constructor.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylesWidget {

    @Expose
    @SerializedName("headlineWidget")
    public final FirebaseConfigHeadlineWidgetStyle headlineWidget;

    public FirebaseStylesWidget(FirebaseConfigHeadlineWidgetStyle headlineWidget) {
        this.headlineWidget = headlineWidget;
    }
}
