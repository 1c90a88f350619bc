/*
 * Wraps a maintenance message read from JSON key "body".
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

/**
 * body stays null when the key is missing.
 */
data class MaintenanceConfig(
    @SerializedName("body")
    val body: String?
)
