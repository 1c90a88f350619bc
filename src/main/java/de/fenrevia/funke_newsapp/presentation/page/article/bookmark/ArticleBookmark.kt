/*
 * Gson-serialised bookmark: the ressort id, the bookmark time stored under the JSON key
 * bookmarkTime, and an article card that may be null.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import com.google.gson.annotations.SerializedName
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard

data class ArticleBookmark(
    @SerializedName("ressortId")
    val ressortId: String,
    @SerializedName("bookmarkTime")
    val bookmarkedTime: Long,
    @SerializedName("articleCard")
    val articleCard: ArticleCard?
)
