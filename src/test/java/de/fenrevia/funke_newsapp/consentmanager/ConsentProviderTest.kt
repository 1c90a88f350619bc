/*
 * Checks ConsentProvider's consent layer on a plain Robolectric Activity, with no backend. The
 * provider shows the layer as a dialog whose WebView loads the consent page. The tests stand in
 * for the page by calling the AndroidSDK JavaScript interface, then idle the main looper so that
 * the dialog and the callback react. The callback records every result and link in lists, so each
 * test sees only its own calls.
 */
package de.fenrevia.funke_newsapp.consentmanager

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.flavor.CMPResult
import de.fenrevia.funke_newsapp.flavor.CMPResultCallback
import java.net.URLEncoder
import net.norrorel.cm_sdk_android_v3.WebViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentProviderTest {

    private val results = mutableListOf<CMPResult>()
    private val links = mutableListOf<String>()
    private val callback = object : CMPResultCallback {
        override fun onResult(result: CMPResult) {
            results += result
        }

        override fun openLink(url: String) {
            links += url
        }
    }

    @Test
    fun firstStartOpensLayer_andStoresTheConsentFromThePage() {
        val activity = startActivity()
        val provider = ConsentProvider()
        provider.createInstance(activity, callback)
        idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The expected app name is the string resource with its spaces replaced by hyphens, then
        // URL-encoded.
        val appName = URLEncoder.encode(activity.getString(R.string.app_name).replace(" ", "-"), "UTF-8")
        assertEquals(
            "https://delivery.norrorel.net/delivery/appsdk/v3/?cdid=YOUR_CONSENT_MANAGER_APP_ID" +
                "&appname=$appName&cmplang=DE&cmpatt=0&cmpsdk=3.1.1&cmpplatform=Android&cmpdarkmode=0",
            shadowOf(dialog.webView()).lastLoadedUrl
        )
        // Before any consent has been given, the CMP parameter is null.
        assertNull(provider.getCMPParameter())

        // With the vendor entry s26 set to true, Firebase Analytics tracking counts as activated.
        dialog.postMessage("consent", """{"cmpString":"CMP-1","consentstring":"TC-1","vendorConsents":{"s26":true}}""")

        assertFalse(dialog.isShowing)
        assertEquals(listOf(CMPResult.Seen), results)
        assertEquals("CMP-1", provider.getCMPParameter())
        assertTrue(provider.isFirebaseAnalyticsTrackingActivated())
    }

    @Test
    fun openConsentScreenForcesTheLayer_andHandsItsLinksToTheApp() {
        val provider = ConsentProvider()
        provider.createInstance(startActivity(), callback)
        idle()
        ShadowDialog.getLatestDialog().postMessage("consent", """{"cmpString":"CMP-1","consentstring":"TC-1"}""")
        // The first layer's Seen is dropped, so only the results of the forced screen are checked.
        results.clear()

        // The layer opens here on a new Activity, even though consent is already stored.
        provider.openConsentScreen(startActivity(), callback)
        idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(listOf(CMPResult.Seen), results)
        val webView = dialog.webView()
        // The forced screen appends an empty cmpscreen parameter after the usual ones.
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("&cmpdarkmode=0&cmpscreen="))

        // The suppression covers the deprecated String overload of shouldOverrideUrlLoading.
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://example.org/privacy"))
        assertEquals(listOf("https://example.org/privacy"), links)
    }

    @Test
    fun errorFromThePageClosesTheLayerAndReportsError() {
        ConsentProvider().createInstance(startActivity(), callback)
        idle()
        val dialog = ShadowDialog.getLatestDialog()

        dialog.postMessage("error", """{"message":"broken"}""")

        // An error message closes the dialog and reports Error instead of Seen.
        assertFalse(dialog.isShowing)
        assertEquals(listOf(CMPResult.Error), results)
    }

    /**
     * setup runs the Activity through to resumed, so a dialog can be shown on it.
     */
    private fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Dialog.webView(): WebView = window!!.decorView.findWebView()!!

    /**
     * Walks the view tree depth first and returns the first WebView found, or null if there is
     * none.
     */
    private fun View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }

    private fun Dialog.postMessage(type: String, message: String) {
        (shadowOf(webView()).getJavascriptInterface("AndroidSDK") as WebViewManager.JavaScriptInterface)
            .postMessage(type, message)
        // Idling after the post means the provider has handled the message by the time the caller
        // checks.
        idle()
    }
}
