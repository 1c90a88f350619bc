/*
 * Gson model of a login token response; each field maps a snake_case JSON key, and @Expose keeps
 * the field when Gson excludes unannotated fields.
 */
package de.fenrevia.funke_newsapp.data.api.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiLogin {

    @SerializedName("access_token")
    @Expose
    private String access_token;

    @SerializedName("expires_in")
    @Expose
    private String expires_in;

    @SerializedName("token_type")
    @Expose
    private String token_type;

}
