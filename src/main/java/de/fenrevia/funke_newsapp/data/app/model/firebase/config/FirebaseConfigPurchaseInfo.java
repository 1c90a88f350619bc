/*
 * Holds one purchase entry from the Firebase configuration: its purchase id, a text and a title
 * for the profile, each read from the JSON key of the same name and fixed once constructed.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the purchase information configuration part of the Firebase configuration.
 */
public class FirebaseConfigPurchaseInfo {
    @SerializedName("purchaseId")
    @Expose
    public final String purchaseId;
    @SerializedName("text")
    @Expose
    public final String text;
    @SerializedName("titleForProfile")
    @Expose
    public final String titleForProfile;

    public FirebaseConfigPurchaseInfo(String purchaseId, String text, String titleForProfile) {
        this.purchaseId = purchaseId;
        this.text = text;
        this.titleForProfile = titleForProfile;
    }
}
