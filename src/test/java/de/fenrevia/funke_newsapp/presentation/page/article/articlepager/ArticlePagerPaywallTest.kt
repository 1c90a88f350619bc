package de.fenrevia.funke_newsapp.presentation.page.article.articlepager

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.model.articlepager.ArticlePagerViewModel
import de.fenrevia.funke_newsapp.useEdition

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticlePagerPaywallTest {

    private val ressort = Ressort("politik", "Politik", "", "", listOf(
        ArticleCard("", "Haushalt beschlossen", "/artikel/1", false, "", ""),
        ArticleCard("", "Was der Haushalt kostet", "/artikel/2", true, "", "")
    ), null)

    @Test
    fun premiumPagesOfAReaderWithoutAccessGetThePaywallUnlessItIsSwitchedOff() {
        useEdition("http://127.0.0.1:9/nord")

        val page = open(paywallDisabled = false)
        assertEquals(1, page.articlePosition)
        assertEquals(listOf(false, true), page.resortPagerList.map { it.resortPagerData!!.showPaywall })

        assertEquals(listOf(false, false), open(paywallDisabled = true).resortPagerList.map { it.resortPagerData!!.showPaywall })
    }

    /**
     * Builds the pager as ArticlePagerFragment does for a reader who is not signed in, opened on the second
     * article, and returns what it draws.
     */
    private fun open(paywallDisabled: Boolean): ArticlePagerViewModel {
        val dataModule = App.getComponent().dataModule
        val presenter = ArticlePagerPresenter(dataModule.trackingRepository, dataModule.sharedPreferencesModule,
            "politik", 1, null, listOf(ressort), false, paywallDisabled)
        val drawn = mutableListOf<ArticlePagerViewModel>()
        presenter.attach(object : ArticlePagerView {
            override fun changeFontForArticle(articlePosition: Int) {}
            override fun shareUrl(url: String) {}
            override fun updateArticleCounter(articlePosition: Int) {}
            override fun showError() {}
            override fun close() {}
            override fun onBookmarkStatusChanged(isBookmarked: Boolean, showFeedback: Boolean) {}
            override fun draw(articlePagerViewModels: ArticlePagerViewModel) { drawn += articlePagerViewModels }
            override fun showToolTip() {}
            override fun closeTooltip() {}
            override fun shareArticleUrl() {}
            override fun bookmarkArticle() {}
            override fun onBookmarkMaxSizeReachedError(maxItemReachedMessage: String) {}
            override fun reloadBookmarkStatus() {}
        })
        presenter.handleUserNotLoggedIn()
        return drawn.single()
    }
}
