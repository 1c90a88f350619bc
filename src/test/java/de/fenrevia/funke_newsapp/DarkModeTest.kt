/*
 * Chooses dark mode in the menu, after switching follow-system off, and checks the configuration's
 * night bits. After the activity is finished, a second launch must start in night mode, and its
 * menu must show the switch off and the dark option chosen.
 */
package de.fenrevia.funke_newsapp

import android.app.Activity
import android.content.res.Configuration
import android.widget.CompoundButton
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A class of its own: the night mode that AppCompat keeps process-wide would recreate other tests' activities. */
@RunWith(RobolectricTestRunner::class)
class DarkModeTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theMenusDarkChoiceTurnsTheNightModeOnAndALaterStartKeepsIt() {
        val activity = launchOnboarded()

        activity.openMenuEntry("Dunkelmodus")
        activity.tap("#system_switch")
        activity.tap("#dark_radio")
        LaunchApp.settle(activity)
        // LaunchApp.settle lets the mode change play out on the main looper before uiMode is read.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(activity))

        activity.finish()
        val later = LaunchApp.launch(null)
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(later))
        later.openMenuEntry("Dunkelmodus")
        assertFalse((later.shownView("#system_switch") as CompoundButton).isChecked)
        assertTrue((later.shownView("#dark_radio") as CompoundButton).isChecked)
    }

    /**
     * Masking keeps only the night bits of uiMode, so its type bits don't affect the comparison.
     */
    private fun nightMode(activity: Activity) = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
}
