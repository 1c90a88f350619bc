/*
 * Robolectric tests of the main menu's settings, each run against its own NewsBackend, which is
 * started in the field and stopped after the test. The onboarding flags are set before every test.
 * One test picks a region and checks the local section's URL, again after a fresh launch. One test
 * toggles a notification topic and watches CleverPush's subscription topics. One test opens the
 * legal pages and compares the URL their web view loaded with the backend's paths.
 */
package de.fenrevia.funke_newsapp

import android.Manifest
import com.cleverpush.CleverPush
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuSettingsTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a backend of its own.
     */
    private val backend = NewsBackend.start(0)

    @Before
    fun onboardingDone() = onboardingSeen()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun changingTheRegionReloadsTheLocalPageWithItAndALaterStartKeepsIt() {
        val activity = LaunchApp.launch(null)
        activity.openSection("Lokales")

        activity.tap("Region ändern")
        activity.tap("Altstadt")

        // The screen dump writes a titled view as its id after '#', two spaces, then its quoted
        // text, and the match uses that form.
        activity.awaitScreen { "#header_title  \"Altstadt\"" in it }
        assertTrue(activity.sectionUrl("lokales"), activity.sectionUrl("lokales").contains("/altstadt/"))

        // Finishing and launching again shows that the chosen region is stored, not only held by
        // the running activity.
        activity.finish()
        val later = LaunchApp.launch(null)
        later.openSection("Lokales")
        assertTrue(later.sectionUrl("lokales"), later.sectionUrl("lokales").contains("/altstadt/"))
    }

    @Test
    fun theNotificationTopicsSwitchTheCleverPushTopicsOnAndOff() {
        // POST_NOTIFICATIONS is granted before launch, so the app starts with notification
        // permission already held.
        shadowOf(App.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = LaunchApp.launch(null)
        val cleverPush = CleverPush.getInstance(activity)

        activity.openMenuEntry("Benachrichtigungen")
        activity.awaitScreen { "#notificationTitle  \"Kultur\"" in it }
        activity.switchOf("Kultur").performClick()
        // Topic changes arrive from another thread, so the test idles until the set changes and
        // only then asserts the exact set.
        idleUntil { cleverPush.subscriptionTopics.contains("kultur") }
        assertEquals(setOf("kultur"), cleverPush.subscriptionTopics)

        activity.switchOf("Kultur").performClick()
        idleUntil { cleverPush.subscriptionTopics.isEmpty() }
        assertEquals(emptySet<String>(), cleverPush.subscriptionTopics)
    }

    @Test
    fun impressumAndDatenschutzerklaerungOpenTheServedPagesInTheApp() {
        val activity = LaunchApp.launch(null) as MainActivity
        // Finds the last visible WebRessortFragment whose title argument matches and reads the URL
        // its web view loaded last. The result is null while no such page is shown.
        val shownPage = { title: String -> activity.fragments<WebRessortFragment>().lastOrNull { it.arguments?.getString("title") == title && it.isVisible }?.let { shadowOf(webView(it)).lastLoadedUrl } }

        activity.openMenuEntry("Impressum")
        idleUntil { shownPage("Impressum") != null }
        // The query string is cut off, so only the served path is compared; for example,
        // .../page/impressum?x=1 becomes .../page/impressum.
        assertEquals(backend.url() + "/page/impressum", shownPage("Impressum")?.substringBefore('?'))

        activity.onBackPressed()
        activity.openMenuEntry("Datenschutzerklärung")
        // The menu entry Datenschutzerklärung opens a page titled Datenschutzcenter, so the lookup
        // uses that title.
        idleUntil { shownPage("Datenschutzcenter") != null }
        assertEquals(backend.url() + "/page/datenschutz", shownPage("Datenschutzcenter")?.substringBefore('?'))
    }
}
