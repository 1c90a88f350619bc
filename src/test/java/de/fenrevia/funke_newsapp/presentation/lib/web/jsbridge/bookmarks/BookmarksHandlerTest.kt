/*
 * Feeds a page's bookmark messages to BookmarksHandler the way its JavaScript interface would. It
 * records both the scripts the handler returns to the page and the bookmark toggles it reports. An
 * add, a list and a remove are posted in that order, and the replies must arrive in that same
 * order. The bookmark store must show each change once the main looper has run.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.bookmarks

import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeParentData
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookmarksHandlerTest {

    @Test
    fun pageAddsListsAndRemovesABookmark() {
        val replies = mutableListOf<String>()
        val toggles = mutableListOf<Pair<Boolean, String>>()
        // The first lambda collects the JavaScript replies and the second collects each toggle as
        // a bookmarked flag and id. The parent data supplies sport as the ressort id.
        val handler = BookmarksHandler({ replies += it }, { bookmarked, id -> toggles += bookmarked to id },
            object : JsBridgeParentData { override fun getRessortId() = "sport" })

        handler.postMessage("""{"action":"addBookmark","id":"a1","title":"Hafenfest","topic":"Stadt","pictureUrl":"",
            "teaserText":"Am Wochenende","publishDate":0,"url":"http://127.0.0.1/artikel/a1","shareUrl":"","paywall":false}""")
        // Runs the work the handler posts to the main looper before the store is checked.
        idleMainLooper()
        assertTrue(BookmarkService.isBookmarked("a1", null))

        handler.postMessage("""{"action":"getAllBookmarks"}""")
        // Both messages are posted before idling, and the list reply must still show a1, so the
        // list is answered before the remove applies.
        handler.postMessage("""{"action":"removeBookmark","id":"a1"}""")
        idleMainLooper()

        assertFalse(BookmarkService.isBookmarked("a1", null))
        // There are exactly two toggles, on for the add and off for the remove; listing bookmarks
        // reports none.
        assertEquals(listOf(true to "a1", false to "a1"), toggles)
        assertEquals(listOf(
            "window.Web2Native2Web.Web2Native.Bookmark.returnAddBookmark(true);",
            "window.Web2Native2Web.Native2Web.Bookmark.setAll([{\"article_id\":\"a1\"}]);",
            "window.Web2Native2Web.Web2Native.Bookmark.returnRemoveBookmark(true);"
        ), replies)
    }
}
