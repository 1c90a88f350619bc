/*
 * Maps the app structure response to a version number, the menu and the tabs, reusing the
 * app-level StructureMenu and Tab types directly. The fields are private, and no accessors or
 * constructor are declared here.
 */
package de.fenrevia.funke_newsapp.data.api.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.fenrevia.funke_newsapp.data.app.model.structure.StructureMenu;
import de.fenrevia.funke_newsapp.data.app.model.structure.Tab;

import java.util.List;

/**
 * This class represents the webservice model for the app structure.
 */
public class ApiStructure {
    @SerializedName("version")
    @Expose
    private int version;
    @SerializedName("menu")
    @Expose
    private StructureMenu menu;
    @SerializedName("tabs")
    @Expose
    private List<Tab> tabs;
}
