/*
 * Gson model of one account link, with a title, URL, target, icon and a subscribedOnly flag. Each
 * field maps to the JSON key of the same name and is set once by the constructor.
 */
package de.fenrevia.funke_newsapp.data.app.model.user.myprofie;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountLink {


    @SerializedName("title") @Expose public final String title;
    @SerializedName("url") @Expose public final String url;
    @SerializedName("target") @Expose public final String target;
    @SerializedName("subscribedOnly") @Expose public final boolean subscribedOnly;
    @SerializedName("icon") @Expose public final String icon;

    public AccountLink(String title, String url, String target, boolean subscribedOnly, String icon) {
        this.title = title;
        this.url = url;
        this.target = target;
        this.subscribedOnly = subscribedOnly;
        this.icon = icon;
    }






}
