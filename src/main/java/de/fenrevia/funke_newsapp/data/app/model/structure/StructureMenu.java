/*
 * Gson model of the menu: an optional plus ressort, a list of ressorts and a list of MenuLink
 * entries, all final and set by the constructor.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StructureMenu {

    @SerializedName("plusRessort") @Expose public final StructurePlusRessort plusRessort;
    /**
     * The Java name differs from the JSON key, so the "ressorts" key fills structureRessorts.
     */
    @SerializedName("ressorts") @Expose public final List<StructureRessort> structureRessorts;
    @SerializedName("links") @Expose public final List<MenuLink> links;

    public StructureMenu(StructurePlusRessort plusRessort, List<StructureRessort> structureRessorts, List<MenuLink> links) {
        this.plusRessort = plusRessort;
        this.structureRessorts = structureRessorts;
        this.links = links;
    }
}
