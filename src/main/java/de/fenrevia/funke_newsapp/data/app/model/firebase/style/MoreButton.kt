/*
 * Groups a button's background color, its opacity, a styled title and a border, each read by Gson
 * from its matching JSON key.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style

import com.google.gson.annotations.SerializedName

data class MoreButton (
        @SerializedName("backgroundColor")
        val backgroundColor: String,
        @SerializedName("backgroundColorOpacity")
        val backgroundColorOpacity: Float,
        @SerializedName("title")
        val title: FirebaseStyleItem,
        @SerializedName("border")
        val border: Border
)
