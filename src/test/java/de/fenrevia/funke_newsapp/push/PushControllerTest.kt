package de.fenrevia.funke_newsapp.push

import com.cleverpush.CleverPush
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.idleUntil
import java.util.concurrent.atomic.AtomicInteger
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushControllerTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun subscribesToEveryTopicTheChannelOffers() {
        var ready = false

        PushController.subscribeToAllTopics { ready = true }
        idleUntil { ready }

        assertEquals(
            setOf("eilmeldungen", "sport", "sport-fussball", "kultur"),
            CleverPush.getInstance(App.getApplication()).subscriptionTopics
        )
    }

    @Test
    fun countsTheInboxNotificationsOfTheChannel() {
        val count = AtomicInteger(-1)

        PushController.getUnreadMessages { count.set(it) }
        idleUntil { count.get() >= 0 }

        assertEquals(2, count.get())
    }
}
