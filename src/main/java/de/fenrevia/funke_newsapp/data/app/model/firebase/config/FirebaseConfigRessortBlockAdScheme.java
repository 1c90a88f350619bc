/*
 * Immutable ad layout for one block, read from JSON: a block index, settings for repeating ads,
 * and a list of fixed ad entries. Gson fills each field from the key named in its @SerializedName
 * string. Renaming a Java field therefore leaves parsing intact, but editing a key string does
 * not.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FirebaseConfigRessortBlockAdScheme {

    @Expose
    @SerializedName("blockIndex")
    public final int blockIndex;

    @Expose
    @SerializedName("repeatAdEnabled")
    public final boolean repeatAdEnabled;

    @Expose
    @SerializedName("repeatDistance")
    public final int repeatDistance;

    @Expose
    @SerializedName("repeatTill")
    public final int repeatTill;

    @Expose
    @SerializedName("repeatNoLimit")
    public final boolean repeatNoLimit;


    /**
     * Left null when the key is absent from the input, so code that loops over it must check for
     * null first.
     */
    @Expose
    @SerializedName("fixedAds")
    public final List<FirebaseConfigAdScheme> fixedAds;


    public FirebaseConfigRessortBlockAdScheme(
            int blockIndex,
            boolean repeatAdEnabled,
            int repeatDistance,
            int repeatTill,
            boolean repeatNoLimit,
            List<FirebaseConfigAdScheme> fixedAds) {
        this.blockIndex = blockIndex;
        this.repeatAdEnabled = repeatAdEnabled;
        this.repeatDistance = repeatDistance;
        this.repeatTill = repeatTill;
        this.repeatNoLimit = repeatNoLimit;
        this.fixedAds = fixedAds;

    }

}
