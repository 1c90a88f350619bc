/*
 * Holds one extra menu entry from JSON, where the title and type may be null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class FirebaseExtraMenuItem(
    @SerializedName("title") val title : String?,
    @SerializedName("type") val type : String?
)
