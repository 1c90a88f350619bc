/*
 * Holds the card-screen settings that Gson fills from JSON: a starting URL, the title and text of
 * the alert for a wrong QR code, and the allowed URL domains.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class FirebaseConfigMyCardSettings (
    @SerializedName("initalUrl") val initalUrl : String,
    @SerializedName("wrongQrErrorAlertTitle") val wrongQrErrorAlertTitle :String,
    @SerializedName("wrongQrErrorAlertDescription") val wrongQrErrorAlertDescription :String,
    @SerializedName("allowedUrlsDomains") val allowedUrlsDomains: List<String>
)
