/*
 * Checks that bookmarks travel through a signed-in reader's remote store. A bookmark is added, the
 * local cache is cleared, and fetchAndSyncBookmarks must read the same bookmark back with its URL.
 * The second test adds bookmarks while signed out, then signs in and syncs once, which must upload
 * them. After the cache is cleared again, a second sync must return the same ids in the same
 * order. Each test uses its own user id.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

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
class BookmarkControllerTest {

    @Test
    fun aSignedInReadersBookmarkIsStoredRemotelyAndReadBackOnAnotherDevice() {
        useEdition("https://news.example/nord") // the config that the app holds once started
        val dataModule = App.getComponent().dataModule
        // Signing in is simulated by setting the current user directly.
        dataModule.userRepository.currentUser = User("reader-bookmarks", "Ada", "Lind", false, null, null)
        val card = ArticleCard(null, "Hafenfest lockt Tausende", "https://news.example/lokales/hafenfest-101", false, null, null)

        // Added while the user is set, so the bookmark goes to the remote store too.
        BookmarkController.addBookmark(card)
        // another device of the same reader: nothing cached locally
        dataModule.sharedPreferencesModule.putStringSynchronously("bookmarks_key", null)
        BookmarkController.fetchAndSyncBookmarks()
        // Lets the sync's posted results land before the list is read.
        idleMainLooper()

        // The restored list must hold exactly one entry, with the card's article id.
        assertEquals(listOf(card.articleId), BookmarkController.getBookmarksRef().value.map { it.articleId })
        // The URL must survive the round trip as well as the id.
        assertEquals("https://news.example/lokales/hafenfest-101", BookmarkController.getBookmarksRef().value[0].articleUrl)
    }

    @Test
    fun bookmarksSetWhileSignedOutAllReachTheReadersOtherDeviceAfterSigningIn() {
        useEdition("https://news.example/nord")
        val dataModule = App.getComponent().dataModule
        BookmarkController.addBookmark(ArticleCard(null, "Hafenfest lockt Tausende", "https://news.example/lokales/hafenfest-101", false, null, null))
        BookmarkController.addBookmark(ArticleCard(null, "Mieten steigen weiter", "https://news.example/politik/mieten-107", false, null, null))
        // The ids and their order as held locally before signing in; the remote result is compared
        // to this.
        val bookmarked = BookmarkController.getBookmarksRef().value.map { it.articleId }

        dataModule.userRepository.currentUser = User("reader-signs-in", "Ada", "Lind", false, null, null)
        // At this point the cache still holds both bookmarks, so this first sync is the one that
        // must upload them.
        BookmarkController.fetchAndSyncBookmarks()
        // Lets the upload's posted work finish before the cache is cleared.
        idleMainLooper()
        // another device of the same reader: nothing cached locally
        dataModule.sharedPreferencesModule.putStringSynchronously("bookmarks_key", null)
        BookmarkController.fetchAndSyncBookmarks()
        idleMainLooper()

        // Both the set of ids and their order must match.
        assertEquals(bookmarked, BookmarkController.getBookmarksRef().value.map { it.articleId })
    }
}
