/*
 * Callback through which a list of bookmarked article cards is handed to the screen for display.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView

interface BookmarksView : PresenterView {
    fun onBookmarksAvailable(bookmarkList: List<ArticleCard>)

}
