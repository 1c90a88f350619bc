/*
 * Groups tracking systems under one titled section parsed by Gson.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

/**
 * systems keeps the JSON array order.
 */
data class TrackingSection(
    @SerializedName("title")
    val title: String,
    @SerializedName("systems")
    val systems: List<TrackingSystem>
)
