/*
 * Webservice response for one ressort: its meta data, the list of components and a global paywall
 * switch, each filled from the JSON key of the same name.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class represents the webservice model for a ressort.
 */
public class ApiRessort {
    @SerializedName("meta")
    @Expose
    public final RessortMeta meta;
    @SerializedName("components")
    @Expose
    public final List<RessortComponent> components;
    /**
     * Boxed Boolean, so besides true and false it can be null, which callers must handle before
     * unboxing.
     */
    @SerializedName("paywallGloballyDisabled")
    @Expose
    public final Boolean paywallGloballyDisabled;

    public ApiRessort(RessortMeta meta, List<RessortComponent> components, Boolean paywallGloballyDisabled) {
        this.meta = meta;
        this.components = components;
        this.paywallGloballyDisabled = paywallGloballyDisabled;
    }
}
