/*
 * Gson model holding a nullable reload interval, parsed as a Double.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class ConfigReloadSettings (
    @SerializedName("timeInterval") val timeInterval: Double?
)
