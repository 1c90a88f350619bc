/*
 * Holds the scanner settings that Gson fills from JSON: enabled and premium flags, a navigation
 * title, the message and button text of an alert that opens settings, an info label and a URL GET
 * parameter string.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields by reflection, so a key missing from the JSON leaves a String field null
 * despite its non-null Kotlin type.
 */
data class FirebaseConfigScannerSettings (
    @SerializedName("enabled") val enabled :Boolean,
    @SerializedName("isPremiumFeature") val isPremiumFeature :Boolean,
    @SerializedName("titleNavigation") val titleNavigation :String,
    @SerializedName("openSettingsAlertMessage") val openSettingsAlertMessage :String,
    @SerializedName("openSettingsAlertButton") val openSettingsAlertButton :String,
    @SerializedName("scannerInfoLabel") val scannerInfoLabel :String,
    @SerializedName("urlAppGetParameter") val urlAppGetParameter :String
)
