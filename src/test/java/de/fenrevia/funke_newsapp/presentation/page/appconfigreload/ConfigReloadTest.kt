/*
 * Follows a config change from the backend to the screen. After the app shows its start section,
 * the backend's minimum version is raised and a reload push arrives through CleverPush. Taking the
 * activity through pause and stop and back to resume must make the app take up the new config and
 * start MainActivity again. That new instance must land on the update screen, with the new value
 * held by App.
 */
package de.fenrevia.funke_newsapp.presentation.page.appconfigreload

import com.cleverpush.CleverPush
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.LaunchApp
import de.fenrevia.funke_newsapp.awaitScreen
import de.fenrevia.funke_newsapp.onboardingSeen
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigReloadTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theReloadPushMakesTheChangedConfigArriveWhenTheAppComesBackToTheForeground() {
        onboardingSeen()
        // start keeps the activity controller, so the lifecycle can be driven later.
        val started = LaunchApp.start(null)
        started.get().awaitScreen { "Fragment: RessortPagerFragment" in it }

        // the editors raise the minimum version and send the reload command; the reader leaves the app and comes back
        backend.setConfigValue("minCompatibleVersionAndroid", "99999")
        CleverPush.getInstance(App.getApplication())
            .notificationReceived("""{"id":"reload-1","url":"newsapp://cmd=reloadFirebaseConfig"}""")
        // This is the full leave-and-return cycle in lifecycle order; the changed config is only
        // checked after it.
        started.pause().stop().restart().start().resume()
        // Lets the work started by the return to the foreground finish before the next started
        // activity is read.
        LaunchApp.settle(started.get())

        // The restart is the activity started by the old one; it must target MainActivity and is
        // then built from that very intent.
        val restart = shadowOf(started.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        val again = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        again.awaitScreen { "Fragment: UpdateAppFragment" in it }
        // The update screen alone could come from a stale value, so the held config is checked
        // too.
        assertEquals("99999", App.getFirebaseDataHolder().config.minCompatibleVersionAndroid)
    }
}
