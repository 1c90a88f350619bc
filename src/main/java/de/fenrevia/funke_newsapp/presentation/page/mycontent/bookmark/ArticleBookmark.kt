/*
 * Pairs a bookmarked article card with its ressort id and a creation timestamp.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard

data class ArticleBookmark(
    val ressortId: String,
    val createdAt: Long,
    val articleCard: ArticleCard
)
