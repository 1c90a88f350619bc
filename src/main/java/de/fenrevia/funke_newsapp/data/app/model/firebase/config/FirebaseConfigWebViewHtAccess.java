/*
 * Immutable username and password pair read from the JSON keys of the same names. Nothing here
 * checks either value for null or emptiness.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseConfigWebViewHtAccess {

    @Expose
    @SerializedName("username")
    public final String username;

    @Expose
    @SerializedName("password")
    public final String password;

    public FirebaseConfigWebViewHtAccess(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
