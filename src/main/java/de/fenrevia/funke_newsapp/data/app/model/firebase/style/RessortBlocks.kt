/*
 * Pairs a header title style with a more-button style, both read by Gson from matching JSON keys.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style

import com.google.gson.annotations.SerializedName

data class RessortBlocks (
        @SerializedName("headerTitle")
        val headerTitle: FirebaseStyleItem,
        @SerializedName("moreButton")
        val moreButton: MoreButton
)
