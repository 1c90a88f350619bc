/*
 * Describes one tracking system the user can select, parsed from JSON by Gson.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

/**
 * id and isSelected are var, so they can change after parsing; cmpId and both detail texts may be
 * null.
 */
data class TrackingSystem(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("isSelected")
    var isSelected: Boolean,
    @SerializedName("cmpId")
    val cmpId: String?,
    @SerializedName("detailsTitle")
    val detailsTitle: String?,
    @SerializedName("detailsInfo")
    val detailsInfo: String?
)
