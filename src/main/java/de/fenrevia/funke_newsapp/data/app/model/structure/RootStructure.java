/*
 * Top-level Gson wrapper whose only field maps the JSON key "structure" to a Structure, set once
 * by the constructor.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RootStructure {

    @SerializedName("structure") @Expose public final Structure structure;

    public RootStructure(Structure structure) {
        this.structure = structure;
    }
}
