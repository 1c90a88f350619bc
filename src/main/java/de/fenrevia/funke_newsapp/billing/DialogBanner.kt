/*
 * Shows a registration banner dialog with two prompts, one to log in and one to register, each
 * with the word hier made tappable. showBanner shows it only when the configured registration
 * banner is enabled. onCreateDialog inflates the layout and passes both prompt views to
 * handleTextView. That attaches a click span which dismisses the dialog and then starts login or
 * opens the registration page.
 */
package de.fenrevia.funke_newsapp.billing

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment
import timber.log.Timber

class DialogBanner : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog: AlertDialog? = null
        // With no attached activity no dialog is built, and the elvis operator below throws.
        activity?.let {
            val inflater = requireActivity().layoutInflater
            val dialogLayout = inflater.inflate(R.layout.dialog_banner, null)
            val builder = AlertDialog.Builder(it)
            builder.setView(dialogLayout)
            val textViewLogin = dialogLayout.findViewById<TextView>(
                R.id.dialog_banner_prompt_login
            )
            handleTextView(textViewLogin)
            val textViewRegistration = dialogLayout.findViewById<TextView>(
                R.id.dialog_banner_prompt_registration
            )
            handleTextView(textViewRegistration)
            dialog = builder.create()
        }
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    private fun handleTextView(textView: TextView) {
        val id = textView.id
        // The prompt is chosen by view id, and onClick checks the clicked view's id the same way,
        // so any view other than the login prompt is treated as registration.
        val prompt =
            if (id == R.id.dialog_banner_prompt_login) getString(R.string.prompt_login) else getString(
                R.string.prompt_registration
            )
        val ss = SpannableString(prompt)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                try {
                    // The dialog is dismissed before navigating. Any exception from login or from
                    // opening the page is logged, not thrown.
                    dismiss()
                    if (textView.id == R.id.dialog_banner_prompt_login) {
                        App.getApplication().appAuthController.maybeStartAuthProcess()
                    } else {
                        val dataHolder = App.getFirebaseDataHolder()
                        val url = dataHolder.config.registerUrl
                        val bundle = Bundle()
                        bundle.putString("title", " ")
                        bundle.putString("url", url)
                        val webRessortFragment = WebRessortFragment()
                        webRessortFragment.arguments = bundle
                        // Nothing opens if the host activity is not an NABaseActivity.
                        val abstractActivity = (activity as? NABaseActivity)
                        abstractActivity?.openFragmentBottomInBottomOut(webRessortFragment)
                    }
                } catch (exc: Exception) {
                    Timber.e(exc)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        // Only the word "hier" in the prompt is clickable
        val hierIndex = prompt.indexOf("hier")
        // With hier at index 10 the span covers 10 up to 14. If hier is absent, indexOf returns -1
        // and setSpan rejects the range.
        ss.setSpan(
            clickableSpan,
            hierIndex,
            hierIndex + 4,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = ss
        // LinkMovementMethod lets the span receive taps, and a highlight color of 0 keeps tapped
        // text from being highlighted.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = 0
    }

    companion object {
        fun showBanner(supportFragmentManager: FragmentManager) {
            val dataHolder = App.getFirebaseDataHolder()
            // Nothing is shown when the registration banner is missing or disabled; bannerSettings
            // itself must be non-null.
            if (dataHolder.config.bannerSettings!!.registrationBanner?.enabled == true) {
                val dialogBanner = DialogBanner()
                dialogBanner.show(supportFragmentManager, "dialog_banner")
            }
        }
    }
}
