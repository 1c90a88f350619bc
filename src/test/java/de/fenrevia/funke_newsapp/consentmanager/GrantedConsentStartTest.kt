/*
 * Checks tracking after a start with a stored grant. No layer is shown, and a page event reaches
 * the event collector of the local NewsBackend. After a rejection in the layer opened from the
 * menu, later events are not sent. Onboarding is marked seen and consent is stored before the
 * launch, so the app starts straight into its main screen.
 */
package de.fenrevia.funke_newsapp.consentmanager

import android.webkit.WebView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.LaunchApp
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.onboardingSeen
import de.fenrevia.funke_newsapp.openMenuEntry
import de.fenrevia.funke_newsapp.shownViews
import de.fenrevia.funke_newsapp.storeConsent
import de.fenrevia.funke_newsapp.trackPageEvent
import net.norrorel.cm_sdk_android_v3.WebViewManager
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GrantedConsentStartTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aLaterStartWithAGrantTracksThePagesEvents_andTheDataProtectionCenterOpensTheLayerAgain() {
        onboardingSeen()
        storeConsent("""{"org.example.newsapp":true}""")
        val activity = LaunchApp.launch(null)
        // The stored consent means no dialog is shown on start.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        trackPageEvent(activity, "Teaser Click")
        // Collected events are matched by their se_ac field, and the first match is taken.
        val sent = { backend.collectedEvents().firstOrNull { it["se_ac"]?.asString == "Teaser Click" } }
        idleUntil { sent() != null }
        assertEquals("Page", sent()!!["se_ca"].asString)

        // the reader opens "Datenschutzcenter" from the menu and rejects in the layer
        activity.openMenuEntry("Datenschutzcenter")
        idleMainLooper()
        val layer = ShadowDialog.getLatestDialog()
        val page = layer.window!!.decorView.shownViews().filterIsInstance<WebView>().single()
        // The layer opened from the menu is the forced screen, whose URL ends with cmpscreen=.
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.endsWith("&cmpscreen="))
        (shadowOf(page).getJavascriptInterface("AndroidSDK") as WebViewManager.JavaScriptInterface)
            .postMessage("consent", """{"cmpString":"CMP-2","consentstring":"TC-2","vendorConsents":{"org.example.newsapp":false}}""")
        idleMainLooper()

        assertFalse(layer.isShowing)
        // After the rejection, the tracking repository no longer enables the key snowplow.
        assertFalse(App.getComponent().dataModule.trackingRepository.isTrackingEnabledWithConsent("snowplow"))

        // from then on the page's events are no longer sent
        trackPageEvent(activity, "Teaser Click 2")
        // There is no arrival to wait for, so the sleep gives any send time to reach the backend
        // before the check.
        Thread.sleep(2000)
        // Only the first event arrived, because the second was fired after the rejection.
        assertEquals(listOf("Teaser Click"), backend.collectedEvents().map { it["se_ac"]?.asString })
    }
}
