package de.fenrevia.funke_newsapp

import android.app.Activity
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aFirstStartFromTheLauncherReachesTheOnboarding() {
        val screen = screenOnceShown(LaunchApp.launch(null), "Ihre Region")

        assertTrue(screen, screen.contains("Fragment: OnboardingFragment"))
        assertTrue(screen, screen.contains("#titleText  \"Ihre Region\""))
    }

    @Test
    fun aStartWithTheOnboardingSeenReachesTheNewsTabWithTheBackendsSections() {
        val preferences = App.getComponent().dataModule.sharedPreferencesModule
        preferences.putBooleanSynchronously("ONBOARDING_SEEN", true)
        preferences.putBooleanSynchronously("UPDATE_ONBOARDING_SEEN", true)

        val screen = screenOnceShown(LaunchApp.launch(null), "#tab_text")

        assertFalse(screen, screen.contains("OnboardingFragment"))
        assertTrue(screen, screen.contains("Fragment: RessortPagerFragment"))
        listOf("Startseite", "Politik", "Sport", "Kultur", "Lokales", "Plus").forEach {
            assertTrue(screen, screen.contains("#tab_text  \"$it\""))
        }
    }

    /** A slow machine may still wait for the backend when the screen first settles. */
    private fun screenOnceShown(activity: Activity, text: String): String {
        repeat(10) {
            val screen = LaunchApp.screen(activity)
            if (screen.contains(text)) return screen
            LaunchApp.settle(activity)
        }
        return LaunchApp.screen(activity)
    }
}
