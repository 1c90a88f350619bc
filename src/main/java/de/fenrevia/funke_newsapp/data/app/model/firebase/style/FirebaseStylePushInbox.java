/*
 * Style for the push inbox: a nested style for each list item, one for the bell icon, and a text
 * style for the message shown when there are no pushes. Missing keys leave the matching field
 * null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePushInbox {

    @Expose
    @SerializedName("item")
    public final FirebaseStylePushInboxItem item;

    @Expose
    @SerializedName("bellIcon")
    public final FirebaseStylePushInboxBellIcon bellIcon;

    @Expose
    @SerializedName("noPushesText")
    public final FirebaseStyleItem noPushesText;

    public FirebaseStylePushInbox(FirebaseStylePushInboxItem item, FirebaseStylePushInboxBellIcon bellIcon, FirebaseStyleItem noPushesText) {
        this.item = item;
        this.bellIcon = bellIcon;
        this.noPushesText = noPushesText;
    }
}
