/*
 * Drives a bookmark tracking event end to end, up to the test backend's collector. The test first
 * waits for the remote config, hands it to App, and grants consent for the Snowplow vendor named
 * in that config through the consent layer's JavaScript interface. Only then are tracking set up
 * and the bookmark tracked. The single collected event is checked for its structured-event fields,
 * and for the schemas and contents of the contexts attached to it.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.google.gson.JsonParser
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.idleUntil
import net.norrorel.cm_sdk_android_v3.WebViewManager
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TrackingRepositoryTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun withConsentABookmarkReachesTheCollectorWithItsContexts() {
        val dataModule = App.getComponent().dataModule
        // test() subscribes a TestObserver, so the fetch runs without blocking and its recorded
        // values can be polled.
        val config = dataModule.firebaseRepository.fetchUpdates().test()
        idleUntil { config.valueCount() == 1 }
        // Consent and tracking setup follow this call, so they see the same config that the vendor
        // id below is read from.
        App.setFirebaseDataHolder(config.values()[0])
        // The !! makes the test fail here if the config carries no Snowplow parameters.
        consentToSnowplow(config.values()[0].config.initParams.snowplow!!.vendorId)
        val tracking = dataModule.trackingRepository
        tracking.initializeTracking(App.getApplication())
        // the reader leaves Snowplow on in the tracking screen, which sets tracking up again
        tracking.setTrackingEnabled(App.getApplication(), "snowplow", true)

        val card = ArticleCard(null, "Hafenfest lockt Tausende", "https://news.example/lokales/hafenfest-101", true, null, null)
        tracking.trackBookmark(BookmarkTrackEvent.ADD, card, null, "Content", "Teaser", "Lokales", "3")
        // Polls until the collector has received anything; single() below then also fails if more
        // than one event arrived.
        idleUntil { backend.collectedEvents().isNotEmpty() }

        val event = backend.collectedEvents().single()
        // These are collector payload keys: e is the event type, se_ca, se_ac and se_la are
        // category, action and label, and aid is the app id. The card's title is expected as the
        // label.
        assertEquals(
            listOf("se", "Page Element", "Click", "Hafenfest lockt Tausende", "newsapp"),
            listOf("e", "se_ca", "se_ac", "se_la", "aid").map { event[it].asString }
        )
        // The co field holds the contexts as a JSON string, whose data array has one object per
        // context with a schema and its own data.
        val contexts = JsonParser.parseString(event["co"].asString).asJsonObject["data"].asJsonArray.map { it.asJsonObject }
        // Only the first five schema names are compared, in this order; any further contexts go
        // unchecked.
        assertEquals(
            listOf("page_element_context_funke", "piano_user_context_funke", "page_context_funke", "user_context_funke", "article_context_funke"),
            contexts.take(5).map { it["schema"].asString }
        )
        val pageElement = contexts[0]["data"].asJsonObject
        assertEquals("Set Bookmark", pageElement["page_element_click_action"].asString)
        // Only the path of the card's URL is expected, without scheme and host.
        assertEquals("/lokales/hafenfest-101", pageElement["page_element_link"].asString)
    }

    /** The reader accepts the vendor in the consent layer the app opens. */
    private fun consentToSnowplow(vendorId: String) {
        // Opening the consent layer needs an activity, so a fresh one is built and fully set up
        // for it.
        App.getComponent().dataModule.consentManagement.createInstance(Robolectric.buildActivity(Activity::class.java).setup().get(), null)
        // Runs the posted work so that the layer's dialog exists before it is looked up.
        idleMainLooper()
        // The layer is the WebView somewhere inside the latest dialog's window.
        val layer = ShadowDialog.getLatestDialog().window!!.decorView.findWebView()!!
        (shadowOf(layer).getJavascriptInterface("AndroidSDK") as WebViewManager.JavaScriptInterface)
            .postMessage("consent", """{"cmpString":"CMP-1","consentstring":"TC-1","vendorConsents":{"$vendorId":true}}""")
        // Lets the consent message take effect before tracking is set up.
        idleMainLooper()
    }

    /**
     * Searches depth-first and returns the first WebView found. A group's children are tried in
     * index order, and any other kind of view gives null.
     */
    private fun View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }
}
