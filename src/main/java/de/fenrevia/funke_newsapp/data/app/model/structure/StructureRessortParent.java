/*
 * Maps the childRessorts list of a ressort entry in the structure response; if the key is absent,
 * the list stays null.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a ressort of the structure's ressort list with its sub-ressorts.
 */
public class StructureRessortParent {

    @SerializedName("childRessorts") @Expose public List<StructureRessortChild> childRessorts;
}
