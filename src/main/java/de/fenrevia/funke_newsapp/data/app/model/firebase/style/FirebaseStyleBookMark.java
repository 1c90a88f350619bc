/*
 * Immutable bookmark style with two full text styles, one for the noBookmarksTitle key and one for
 * the noBookmarksSubtitle key. Either stays null if its key is absent.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleBookMark {

    @Expose
    @SerializedName("noBookmarksTitle")
    public final FirebaseStyleItem noBookmarksTitle;

    @Expose
    @SerializedName("noBookmarksSubtitle")
    public final FirebaseStyleItem noBookmarksSubtitle;

    public FirebaseStyleBookMark(FirebaseStyleItem noBookmarksTitle, FirebaseStyleItem noBookmarksSubtitle) {
        this.noBookmarksTitle = noBookmarksTitle;
        this.noBookmarksSubtitle = noBookmarksSubtitle;
    }
}
