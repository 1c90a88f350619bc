/*
 * Checks the hidden log screen that is reached through the pin view at the end of the menu. The
 * test waits for the start page to load, then logs a warning through that page's toolHandler
 * bridge. It taps the pin view ten times, tries a wrong pin, then enters the word that opens the
 * log overview. That list must then hold the user status line and the page's message.
 */
package de.fenrevia.funke_newsapp.bottomsheet.views

import android.webkit.WebView
import android.widget.Button
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.launchOnboarded
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib.logoverview.LogOverviewFragment
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.tool.ToolHandler

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PinViewTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun tenTapsOnTheMenusVersionAndTheLogsPinOpenTheBridgeLogOfThePages() {
        val activity = launchOnboarded()
        val startPage = { activity.findViewById<WebView>(R.id.website_webview) }
        // The wait lasts until the start page WebView exists and has loaded a URL, and only then
        // is its bridge used.
        idleUntil { startPage()?.let { shadowOf(it).lastLoadedUrl } != null }
        (shadowOf(startPage()).getJavascriptInterface("toolHandler") as ToolHandler)
            .postMessage("""{"action":"log","level":"warn","msg":"Teaser ohne Bild"}""")
        val menu = activity.findViewById<RecyclerView>(R.id.menu_list)
        // The pin view is the last menu row. Scrolling there and idling makes the RecyclerView
        // bind it, and single fails unless exactly one bound row is a PinView.
        menu.scrollToPosition(menu.adapter!!.itemCount - 1)
        idleMainLooper()
        val pinView = (0 until menu.childCount).map { menu.getChildAt(it) }.filterIsInstance<PinView>().single()

        repeat(10) { pinView.performClick() }
        // Ten taps open the pin alert, which is then the latest AlertDialog.
        val pinAlert = ShadowAlertDialog.getLatestAlertDialog()
        val input = pinAlert.findViewById<EditText>(R.id.pin_alert_input)
        input.setText("1234")
        pinAlert.findViewById<Button>(R.id.pin_alert_button).performClick()
        // A wrong pin sets an error on the input and keeps the alert open.
        assertNotNull(input.error)
        assertTrue(pinAlert.isShowing)

        input.setText("logs")
        pinAlert.findViewById<Button>(R.id.pin_alert_button).performClick()
        // Idling lets the transaction for the log overview commit before the top fragment is read.
        idleMainLooper()

        val logOverview = activity.getTopFragment() as LogOverviewFragment
        // the user status line comes first, then the page's message
        assertEquals(2, logOverview.requireView().findViewById<RecyclerView>(R.id.logRecyclerView).adapter!!.itemCount)
    }
}
