/*
 * Gson model for article detail settings, holding optional sharing options.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

data class ArticleDetailsProperties(
    @SerializedName("articleShare") val articleShare: ArticleShare?
)
