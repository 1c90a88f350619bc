/*
 * Checks the limit on read articles across devices. A signed-in reader reads 101 articles, then
 * the local cache is cleared and the list is fetched from the remote store. The result must hold
 * articles 101 down to 2, newest first, so the remote list also drops the oldest article once a
 * hundred are exceeded.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.read

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.useEdition
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.user.User
import de.fenrevia.funke_newsapp.idleMainLooper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadArticlesServiceTest {

    @Test
    fun theHundredAndFirstReadArticleDropsTheOldestAlsoFromTheReadersRemoteList() {
        useEdition("https://news.example/nord") // the config that the app holds once started
        val dataModule = App.getComponent().dataModule
        dataModule.userRepository.currentUser = User("reader-history", "Ada", "Lind", false, null, null)
        val cards = (1..101).map { ArticleCard(null, "Artikel $it", "https://news.example/artikel-$it", false, null, null) }

        cards.forEach {
            ReadArticlesService.addArticle(it)
            // Each add is settled before the next one, so the writes happen in reading order.
            idleMainLooper()
            Thread.sleep(2) // remote documents are named by the millisecond
        }
        // another device of the same reader: nothing cached locally
        ReadArticlesService.prefs.putStringSynchronously("read_articles_key", null)
        ReadArticlesService.fetchAndSyncReadArticles()
        idleMainLooper()

        // For example, drop(1) removes article 1 and reversed() puts article 101 first, which
        // gives 100 ids in newest-first order.
        assertEquals(cards.drop(1).reversed().map { it.articleId }, ReadArticlesService.readArticlesRef.value.map { it.articleId })
    }
}
