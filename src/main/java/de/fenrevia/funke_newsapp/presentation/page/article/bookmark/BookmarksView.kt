/*
 * Callback through which BookmarksPresenter hands its screen the finished list of bookmark cards.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.bookmark

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView

interface BookmarksView : PresenterView {
    fun onBookmarksAvailable(list: List<ArticleCard>)
}
