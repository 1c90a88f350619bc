/*
 * Reads the shared read-articles list from ReadArticlesService and passes it to the attached view
 * as display-ready cards. attach must run before fetchReadArticles, or the result is silently
 * dropped because the view is still null.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.read

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter
import timber.log.Timber

class ReadArticlesPresenter : Presenter<ReadArticlesView> {
    companion object {
        private val readArticlesService = ReadArticlesService

        fun getReadArticlesList(): List<ArticleCard> {
            return readArticlesService.readArticlesRef.value
        }

        fun isReadArticleAdded(articleId: String, articleUrl: String): Boolean {
            return readArticlesService.isAdded(articleId, articleUrl)
        }
    }

    private var view: ReadArticlesView? = null

    override fun attach(view: ReadArticlesView) {
        this.view = view
    }

    override fun detach() {}

    override fun onClick(clickable: Clickable) {}

    fun fetchReadArticles() {
        val articles: List<ArticleCard> = getReadArticlesList()
        // The view still receives an empty list, so it is told there is nothing to show.
        if (articles.isEmpty()) {
            view?.onReadArticlesAvailable(mutableListOf())
            Timber.d("List is empty")
            return
        }
        val newArticles = mutableListOf<ArticleCard>()
        // Each card is changed in place, not copied: variant is blanked and viewType is set to 19.
        for (article in articles) {
            article.variant = ""
            article.viewType = 19
            newArticles.add(article)
        }
        // The order is reversed before delivery, so stored [A, B, C] reaches the view as [C, B,
        // A].
        view?.onReadArticlesAvailable(newArticles.reversed())
    }
}
