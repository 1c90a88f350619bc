/*
 * Style for the card view screen: navigation bar icon and background colors as strings and the
 * title's text style. Gson fills the final fields from the matching keys and leaves any missing
 * one null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleMyCardView {

    @Expose
    @SerializedName("navigationBarIconColor")
    public final String navigationBarIconColor;

    @Expose
    @SerializedName("navigationBarBackgroundColor")
    public final String navigationBarBackgroundColor;

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    public FirebaseStyleMyCardView(String navigationBarIconColor, String navigationBarBackgroundColor, FirebaseStyleItem title) {
        this.navigationBarIconColor = navigationBarIconColor;
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
        this.title = title;
    }
}
