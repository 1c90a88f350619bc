/*
 * Style for the menu: icon and background color strings plus nested styles for menu entries, the
 * tab layout, the search bar and the search results header. Gson fills the final fields from the
 * matching JSON keys, and any missing key yields null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirebaseStyleMenu {

    @Expose
    @SerializedName("iconColor")
    public final String iconColor;

    @Expose
    @SerializedName("backgroundColor")
    public final String backgroundColor;

    @Expose
    @SerializedName("entry")
    public final FirebaseStyleMenuEntry entry;

    @Expose
    @SerializedName("tabLayout")
    public final FirebaseStyleMenuTabLayout tabLayout;

    @Expose
    @SerializedName("searchBar")
    public final FirebaseStyleSuperItem searchBar;

    /**
     * The JSON key is search, not the field name, so the field can be renamed freely but the key
     * string must stay as it is.
     */
    @Expose
    @SerializedName("search")
    public final FirebaseStyleSearchResultsHeader searchResultsHeader;

    public FirebaseStyleMenu(String iconColor, String backgroundColor, FirebaseStyleMenuEntry entry, FirebaseStyleMenuTabLayout tabLayout, FirebaseStyleSuperItem searchBar, FirebaseStyleSearchResultsHeader searchResultsHeader) {
        this.iconColor = iconColor;
        this.backgroundColor = backgroundColor;
        this.entry = entry;
        this.tabLayout = tabLayout;
        this.searchBar = searchBar;
        this.searchResultsHeader = searchResultsHeader;
    }
}
