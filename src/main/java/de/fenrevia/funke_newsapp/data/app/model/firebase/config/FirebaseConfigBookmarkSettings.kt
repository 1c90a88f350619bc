/*
 * Gson model of bookmark feature settings: on/off and premium flags, user-facing texts, and a cap
 * on bookmark count.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

/**
 * The properties are non-null in Kotlin, but Gson fills missing JSON keys with null, zero or
 * false, so absent keys are not rejected.
 */
data class FirebaseConfigBookmarkSettings(
    @SerializedName("enabled") val enabled: Boolean,
    @SerializedName("isPremiumFeature") val isPremiumFeature: Boolean,
    @SerializedName("bookmarkAddedTitle") val bookmarkAddedTitle: String,
    @SerializedName("bookmarkRemovedTitle") val bookmarkRemovedTitle: String ,
    @SerializedName("noBookmarksTitle") val noBookmarksTitle: String,
    @SerializedName("noBookmarksSubtitle") val noBookmarksSubtitle: String,
    @SerializedName("paywallInfoText") val paywallInfoText: String,
    @SerializedName("maxBookmarkCount") val maxBookmarkCount: Int,
    @SerializedName("maxBookmarkCountReachedHintText") val maxBookmarkCountReachedHintText: String,
)
