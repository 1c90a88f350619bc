package de.fenrevia.funke_newsapp.util

import com.cleverpush.CleverPush
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.idleUntil
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushUtilsTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aTopicIsAddedToTheDevicesSubscriptionAndRemovedAgain() {
        val cleverPush = CleverPush.getInstance(App.getApplication())
        var changes = 0

        PushUtils.subscribeToTopic("sport") { changes++ }
        idleUntil { changes == 1 }
        assertTrue(cleverPush.isSubscribed)
        assertEquals(setOf("sport"), cleverPush.subscriptionTopics)

        PushUtils.unsubscribeFromTopic("sport") { changes++ }
        idleUntil { changes == 2 }
        assertEquals(emptySet<String>(), cleverPush.subscriptionTopics)
    }
}
