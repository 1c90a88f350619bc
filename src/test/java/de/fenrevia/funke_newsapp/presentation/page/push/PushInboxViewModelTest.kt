package de.fenrevia.funke_newsapp.presentation.page.push

import android.os.Looper
import com.cleverpush.CleverPush
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.idleUntil
import java.time.Duration
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushInboxViewModelTest {

    private val backend = NewsBackend.start(0)
    private val app get() = App.getApplication()
    private val viewModel = PushInboxViewModel()

    /** Remote Config from the backend, then push set up as the app does it; the inbox loads in the background. */
    @Before
    fun setUpPush() {
        val config = App.getComponent().dataModule.firebaseRepository.fetchUpdates().test()
        idleUntil { config.valueCount() == 1 }
        App.setFirebaseDataHolder(config.values()[0])
        var setUp = false
        app.initCleverPush { setUp = true }
        idleUntil { setUp && CleverPush.getInstance(app).notifications.size == 2 }
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun listsTheChannelsNotificationsAndDropsAClickedOne() {
        viewModel.initPushInbox(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("push-1", "push-2"), inboxIds())

        viewModel.doPushMessageClick(app, "push-1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("push-2"), inboxIds())
    }

    @Test
    fun aNotificationThatArrivesShowsUpInTheOpenInbox() {
        viewModel.initPushInbox(app)

        CleverPush.getInstance(app).notificationReceived(
            """{"id":"push-3","title":"Stadtrat","text":"Haushalt beschlossen","url":"${backend.url()}/edition/nord/article/rat-107"}"""
        )
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        assertEquals(listOf("push-3", "push-1", "push-2"), inboxIds())
    }

    private fun inboxIds() = viewModel.cleverpushNotificationsList.value!!.filterIsInstance<PushModel.PushInboxItem>().map { it.id }
}
