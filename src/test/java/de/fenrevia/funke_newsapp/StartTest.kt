package de.fenrevia.funke_newsapp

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
        val screen = LaunchApp.screen(LaunchApp.launch(null))

        assertTrue(screen, screen.contains("Fragment: OnboardingFragment"))
        assertTrue(screen, screen.contains("#titleText  \"Ihre Region\""))
    }

    @Test
    fun aStartWithTheOnboardingSeenReachesTheNewsTabWithTheBackendsSections() {
        val preferences = App.getComponent().dataModule.sharedPreferencesModule
        preferences.putBooleanSynchronously("ONBOARDING_SEEN", true)
        preferences.putBooleanSynchronously("UPDATE_ONBOARDING_SEEN", true)

        val screen = LaunchApp.screen(LaunchApp.launch(null))

        assertFalse(screen, screen.contains("OnboardingFragment"))
        assertTrue(screen, screen.contains("Fragment: RessortPagerFragment"))
        listOf("Startseite", "Politik", "Sport", "Kultur", "Lokales", "Plus").forEach {
            assertTrue(screen, screen.contains("#tab_text  \"$it\""))
        }
    }
}
