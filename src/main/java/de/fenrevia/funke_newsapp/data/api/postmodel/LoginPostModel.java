/*
 * Carries the client and credential data for a login request and can flatten itself into a string
 * map, matching the two shapes LoginService accepts: a JSON body or form fields.
 */
package de.fenrevia.funke_newsapp.data.api.postmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class represents the post model from login webservice call
 */
public class LoginPostModel {

    @SerializedName("client_id")
    @Expose
    public final String client_id;

    @SerializedName("client_secret")
    @Expose
    public final String client_secret;

    @SerializedName("grant_type")
    @Expose
    public final String grant_type;

    @SerializedName("username")
    @Expose
    public final String username;

    @SerializedName("password")
    @Expose
    public final String password;

    @SerializedName("scope")
    @Expose
    public final String scope;

    /**
     * This field and appId have no Gson annotations, but the default Gson used in toMap still
     * serializes both under their Java names.
     */
    public final Boolean appendAppId;

    public final String appId;

    public LoginPostModel(String client_id, String client_secret, String grant_type, String username, String password, String scope, String appId,  Boolean appendAppId) {
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.grant_type = grant_type;
        this.username = username;
        this.password = password;
        this.scope = scope;
        this.appendAppId = appendAppId;
        this.appId = appId;
    }

    /**
     * Serializes this object with a default Gson, re-parses the JSON with JSONObject and copies
     * each key with its value's toString, so an appendAppId of true becomes "true". Default Gson
     * skips null fields, so a null password yields no password entry. If parsing fails, the stack
     * trace is printed and whatever map was built so far is returned.
     */
    public Map<String, String> toMap() {
        Gson gson = new Gson();
        String json = gson.toJson(this);

        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> itr = object.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                map.put(key, object.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }
}
