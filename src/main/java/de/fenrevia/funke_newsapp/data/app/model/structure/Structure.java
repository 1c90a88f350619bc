/*
 * Gson model of the app's content structure: a version number, a list of tabs and a StructureMenu,
 * plus the older ressort list. Version, tabs and menu are final, while ressorts stays mutable.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Structure {

    @SerializedName("version") @Expose public final int version;
    @SerializedName("tabs") @Expose public final List<Tab> tabs;
    @SerializedName("menu") @Expose public final StructureMenu menu;
    /**
     * Ressort list of the older structure format; null in the tab-based one.
     */
    @SerializedName("ressorts") @Expose public List<StructureRessortParent> ressorts;

    /**
     * Leaves ressorts unset, so it stays null unless Gson or a caller assigns it afterwards.
     */
    public Structure(int version, List<Tab> tabs, StructureMenu menu) {
        this.version = version;
        this.tabs = tabs;
        this.menu = menu;
    }
}
