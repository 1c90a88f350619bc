/*
 * Holds the texts for the push inbox from the Firebase configuration: its title, the message for
 * having no push items, and the text for deleting all of them. Each maps to the JSON key of the
 * same name.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class represents the push inbox configuration part of the Firebase configuration.
 */
public class FirebaseConfigPushInbox {
    @SerializedName("title")
    @Expose
    public final String title;
    @SerializedName("noPushItemsMessage")
    @Expose
    public final String noPushItemsMessage;
    @SerializedName("deleteAllText")
    @Expose
    public final String deleteAllText;

    public FirebaseConfigPushInbox(String title, String noPushItemsMessage, String deleteAllText) {
        this.title = title;
        this.noPushItemsMessage = noPushItemsMessage;
        this.deleteAllText = deleteAllText;
    }
}
