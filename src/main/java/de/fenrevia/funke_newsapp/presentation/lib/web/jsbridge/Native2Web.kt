package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge

import org.json.JSONObject

/**
 * Used to compose strings for native to web communication
 * The strings can be used in the evaluateJS function of webview
 */
object Native2Web {

    /**
     * Builds script text only; the caller must run it in the webview for it to take effect.
     */
    object Bookmarks {
        // Sets any bookmarks change to web side
        fun setAllBookmarks(bookmarksString: String) : String {
            // The string is inserted as is, so it must already be valid JavaScript such as a JSON
            // array, or the call fails in the page.
            return "window.Web2Native2Web.Native2Web.Bookmark.setAll($bookmarksString);"
        }
    }

    object Audio {
        fun started(audioId: String): String {
            // JSONObject escapes the id, so quotes in it cannot break the script.
            val jsonObj = JSONObject()
            jsonObj.put("audio_id", audioId)
            return "window.Web2Native2Web.Native2Web.Audio.started($jsonObj)"
        }
        fun stopped(audioId:String): String {
            val jsonObj = JSONObject()
            jsonObj.put("audio_id", audioId)
            return "window.Web2Native2Web.Native2Web.Audio.stopped($jsonObj)"
        }
    }
}
