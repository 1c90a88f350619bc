/*
 * Style for one push inbox entry, nested under the item key: a background color string and text
 * styles for the date and the title, each null when its key is absent.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePushInboxItem {

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("date")
    public final FirebaseStyleItem date;

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    public FirebaseStylePushInboxItem(String backgroundColor, FirebaseStyleItem date, FirebaseStyleItem title) {
        this.backgroundColor = backgroundColor;
        this.date = date;
        this.title = title;
    }
}
