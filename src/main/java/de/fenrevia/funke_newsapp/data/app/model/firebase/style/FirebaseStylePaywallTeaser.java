/*
 * Style for the paywall teaser, nested under the teaser key: text styles for its title and topic,
 * each null when the JSON omits that key.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePaywallTeaser {

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("topic")
    public final FirebaseStyleItem topic;

    public FirebaseStylePaywallTeaser(FirebaseStyleItem title, FirebaseStyleItem topic) {
        this.title = title;
        this.topic = topic;
    }
}
