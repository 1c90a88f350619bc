package de.fenrevia.funke_newsapp

import com.cleverpush.CleverPush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun aTappedPushKeepsItsArticleForTheNextScreen() {
        val app = App.getApplication()
        app.initCleverPush("newsapp-channel", 20, null)

        CleverPush.getInstance(app).notificationOpened(
            """{"id":"push-9","text":"Neuer Radweg am Nordkai","url":"https://news.example/lokales/radweg-9",
               "customData":{"isPremium":"true","shareUrl":"https://news.example//lokales/radweg-9"}}"""
        )

        val pending = app.pendingNotificationData
        assertEquals("https://news.example/lokales/radweg-9", pending.pushUrl)
        assertEquals("https://news.example/lokales/radweg-9", pending.shareUrl)
        assertEquals("Neuer Radweg am Nordkai", pending.pushArticleTitle)
        assertTrue(pending.isPremium)
    }
}
