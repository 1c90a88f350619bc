/*
 * Holds the texts and timing for the app rating prompt from the Firebase configuration: a title, a
 * description, the labels of three buttons and a time interval. Each field maps to the JSON key of
 * the same name.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the app rating configuration part of the Firebase configuration.
 */
public class FirebaseConfigAppRate {
    @SerializedName("title")
    @Expose
    public final String title;
    @SerializedName("description")
    @Expose
    public final String description;
    @SerializedName("rateButtonText")
    @Expose
    public final String rateButtonText;
    @SerializedName("skipButtonText")
    @Expose
    public final String skipButtonText;
    @SerializedName("ignoreButtonNext")
    @Expose
    public final String ignoreButtonNext;
    /**
     * A primitive int, so it can never be null, and this class fixes no unit for it.
     */
    @SerializedName("timeInterval")
    @Expose
    public final int timeInterval;

    public FirebaseConfigAppRate(String title, String description, String rateButtonText, String skipButtonText, String ignoreButtonNext, int timeInterval) {
        this.title = title;
        this.description = description;
        this.rateButtonText = rateButtonText;
        this.skipButtonText = skipButtonText;
        this.ignoreButtonNext = ignoreButtonNext;
        this.timeInterval = timeInterval;
    }
}
