/*
 * Gson model with a nullable share host and scheme, each null when missing from the JSON.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class ArticleShare(
    @SerializedName("customShareHost") val customShareHost: String?,
    @SerializedName("customShareScheme") val customShareScheme: String?
)
