/*
 * Shows the app version as a full-width row and turns repeated taps on it into a pin prompt. A tap
 * counter, kept for the lifetime of the view, decides when the dialog opens. The dialog's button
 * matches the typed text against fixed pins. A match opens a debug screen on the hosting activity
 * or flips the web view debug flag; anything else marks the input as wrong.
 */
package de.fenrevia.funke_newsapp.bottomsheet.views

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import de.fenrevia.funke_newsapp.BuildConfig
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.getActivity
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.funke_newsapp.presentation.lib.debug.SystemInfoFragment
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib.logoverview.LogOverviewFragment
import de.fenrevia.funke_newsapp.util.CustomWebViewUtils

/**
 * Version row at the end of the menu. Tapping it ten times asks for a pin that opens the debug
 * screens, as the version number of the drawer did.
 */
class PinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts at 1, so the first tap already counts: taps one to nine raise it to 10, and the tenth
     * tap opens the prompt and restarts the cycle at 1.
     */
    private var count = COUNT_START

    init {
        LayoutInflater.from(context).inflate(R.layout.view_version_pin, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.version_number_text).text = "Version ${BuildConfig.VERSION_NAME}"
        setOnClickListener { countUpOrOpenPinAlert() }
    }

    private fun countUpOrOpenPinAlert() {
        if (count < COUNT_THRESHOLD) {
            count++
        } else {
            count = COUNT_START
            openPinAlert()
        }
    }

    private fun openPinAlert() {
        // No parent is given here; the dialog attaches the layout itself through setView.
        val alertLayout = LayoutInflater.from(context).inflate(R.layout.pin_alert_layout, null)
        val input = alertLayout.findViewById<EditText>(R.id.pin_alert_input)
        val pinAlert = AlertDialog.Builder(context)
            .setView(alertLayout)
            .setCancelable(true)
            .create()
        pinAlert.show()

        // Set after show. The dialog closes only on a matching pin, so a wrong entry leaves it
        // open for another try.
        alertLayout.findViewById<Button>(R.id.pin_alert_button).setOnClickListener {
            // If the context does not lead to an NABaseActivity, the two screen pins open nothing
            // but still close the dialog.
            val activity = context.getActivity() as? NABaseActivity
            when (input.text.toString()) {
                PIN_SHOW_JS_BRIDGE_LOG_FRAGMENT -> activity?.openFragmentBottomInBottomOut(LogOverviewFragment())
                PIN_SHOW_SYSTEM_INFO_FRAGMENT -> activity?.openFragmentBottomInBottomOut(SystemInfoFragment())
                // Toggled, not set, so entering it twice switches it back.
                PIN_WEBVIEW_DEBUG_SWITCH -> CustomWebViewUtils.toggleWebViewDebugEnabled()
                else -> {
                    input.error = "Eingabe falsch, Bitte versuche es erneut."
                    return@setOnClickListener
                }
            }
            pinAlert.cancel()
        }
    }

    companion object {
        private const val COUNT_START = 1
        private const val COUNT_THRESHOLD = 10
        private const val PIN_SHOW_JS_BRIDGE_LOG_FRAGMENT = "logs"
        private const val PIN_SHOW_SYSTEM_INFO_FRAGMENT = "info"
        private const val PIN_WEBVIEW_DEBUG_SWITCH = "webview_debug"
    }
}
