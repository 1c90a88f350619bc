/*
 * Callback the read-articles presenter uses to deliver cards in reversed stored order, possibly
 * empty.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.read

import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView

interface ReadArticlesView : PresenterView {
    fun onReadArticlesAvailable(list: List<ArticleCard>)
}
