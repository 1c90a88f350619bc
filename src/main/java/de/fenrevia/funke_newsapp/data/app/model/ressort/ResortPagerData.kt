/*
 * Holds an article card with its ressort id, title and a paywall flag that defaults to false. Only
 * articleCard is var, so it alone can be swapped later.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort

class ResortPagerData(articleCard: ArticleCard, resortId: String, resortTitle: String, showPaywall: Boolean = false) {
    var articleCard: ArticleCard
    val resortId: String
    val resortTitle: String
    val showPaywall: Boolean

    init {
        this.articleCard = articleCard
        this.resortId = resortId
        this.resortTitle = resortTitle
        this.showPaywall = showPaywall
    }

    fun getArticleTitle(): String {
        return articleCard.title
    }
}
