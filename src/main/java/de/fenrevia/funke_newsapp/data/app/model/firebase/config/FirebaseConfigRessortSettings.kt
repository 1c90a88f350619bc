/*
 * Holds the ressort settings that Gson fills from JSON: an enabled flag, start-ressort title and
 * more-button options, and comma-separated id strings for ressorts whose header or footer is
 * hidden.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class FirebaseConfigRessortSettings(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("showMoreButtonOnStartRessort") val showMoreButtonOnStartRessort: Boolean,
    @SerializedName("startRessortTitle") val startRessortTitle: String,
    @SerializedName("moreText") val moreText: String,
    @SerializedName("hideHeaderForRessortIds") val hideHeaderForRessortIds:String?,
    @SerializedName("hideFooterForRessortIds") val hideFooterForRessortIds:String?,

    ) {
    // The ressort ids are configured as a comma-separated string
    val ressortListWhereHeaderHidden: List<String>?
        get() = this.hideHeaderForRessortIds?.split(",")
    /**
     * Both getters split the raw string again on each read; null stays null, "12,34" gives ["12",
     * "34"], spaces are not trimmed, and an empty string gives one empty id.
     */
    val ressortListWhereFooterHidden: List<String>?
        get() = this.hideFooterForRessortIds?.split(",")
}
