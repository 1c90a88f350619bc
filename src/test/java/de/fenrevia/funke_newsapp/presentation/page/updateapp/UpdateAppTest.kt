/*
 * Checks the forced update. When the backend's minimum compatible version is above the app's,
 * launching must end on the update screen instead of the splash. The screen's button must open
 * this package's store entry through a market URI view intent.
 */
package de.fenrevia.funke_newsapp.presentation.page.updateapp

import android.content.Intent
import android.view.View
import de.fenrevia.funke_newsapp.LaunchApp
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.awaitScreen
import de.fenrevia.funke_newsapp.onboardingSeen
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateAppTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aMinimumVersionAboveTheAppsShowsTheUpdateScreen_whoseButtonOpensTheStore() {
        // Marks onboarding as seen, so its screens don't come before the version check.
        onboardingSeen()
        // Set before launching, so the first config the app fetches already carries it.
        backend.setConfigValue("minCompatibleVersionAndroid", "99999")
        val activity = LaunchApp.launch(null)

        val screen = activity.awaitScreen { "Fragment: UpdateAppFragment" in it }
        // The screen description must no longer contain the splash root; the description itself is
        // the failure message.
        assertFalse(screen, screen.contains("#splashRoot"))

        activity.findViewById<View>(R.id.update_app_button).performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
    }
}
