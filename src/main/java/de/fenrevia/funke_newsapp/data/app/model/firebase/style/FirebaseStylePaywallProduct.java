/*
 * Style for a paywall product, nested under the product key: separate text styles for the title
 * and text, each null if its key is absent.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStylePaywallProduct {

    @Expose
    @SerializedName("title")
    public final FirebaseStyleItem title;

    @Expose
    @SerializedName("text")
    public final FirebaseStyleItem text;

    public FirebaseStylePaywallProduct(FirebaseStyleItem title, FirebaseStyleItem text) {
        this.title = title;
        this.text = text;
    }
}
