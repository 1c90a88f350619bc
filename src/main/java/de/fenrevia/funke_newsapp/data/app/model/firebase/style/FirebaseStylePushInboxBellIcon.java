/*
 * Style for the push inbox bell icon, nested under the bellIcon key: the icon color and the
 * counter color, both kept as strings from the JSON.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePushInboxBellIcon {

    @Expose
    @SerializedName("color")
    public final String color;

    @Expose
    @SerializedName("counterColor")
    public final String counterColor;

    public FirebaseStylePushInboxBellIcon(String color, String counterColor) {
        this.color = color;
        this.counterColor = counterColor;
    }
}
