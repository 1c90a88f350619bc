/*
 * Holds the access token read from a login response under the key access_token.
 */
package de.fenrevia.funke_newsapp.data.app.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a login answer; the access token authorizes the user request.
 */
public class Login {

    @SerializedName("access_token") @Expose public String accessToken;
}
