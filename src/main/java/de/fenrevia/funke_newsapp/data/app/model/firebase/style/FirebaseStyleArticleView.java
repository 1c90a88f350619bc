/*
 * Immutable article view style that pairs a text style for the article count with a navigation bar
 * background color string. Both stay null if their keys are missing.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleArticleView {

    @Expose
    @SerializedName("articleCount")
    public final FirebaseStyleItem articleCount;

    @Expose
    @SerializedName("navigationBarBackgroundColor")
    public final String navigationBarBackgroundColor;

    public FirebaseStyleArticleView(FirebaseStyleItem articleCount, String navigationBarBackgroundColor) {
        this.articleCount = articleCount;
        this.navigationBarBackgroundColor = navigationBarBackgroundColor;
    }

}
