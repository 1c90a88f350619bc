/*
 * Shows a dialog whose two prompt texts each carry one tappable span: the login prompt starts the
 * app's auth process, and the registration prompt opens the configured register URL in a
 * WebsiteFragment. showBanner is the entry point and shows the dialog only when the remote config
 * enables the registration banner; onCreateDialog inflates the layout and passes each prompt to
 * handleTextView.
 */
package de.fenrevia.funke_newsapp.iap

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseRegistrationBanner
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.funke_newsapp.presentation.page.website.WebsiteFragment
import timber.log.Timber

class DialogBanner : DialogFragment() {

    /**
     * Picks the prompt string by the view's id, so any TextView other than the login prompt gets
     * the registration text, then makes the first occurrence of "hier" clickable.
     */
    private fun handleTextView(textView: TextView) {
        val strPrompt = if (textView.id == R.id.dialog_banner_prompt_login) R.string.prompt_login
        else R.string.prompt_registration

        val text = getString(strPrompt)

        val spanTxt = SpannableString(text)
        spanTxt.setSpan(object : ClickableSpan() {
            // The clicked view is the TextView holding the span, so its id decides the action; the
            // dialog is dismissed first in both cases, and any exception is only logged.
            override fun onClick(view: View) {
                try {
                    dismiss()
                    if (view.id != R.id.dialog_banner_prompt_login) {
                        val url = App.firebaseDataHolder.config.registerUrl
                        val args = Bundle()
                        args.putString("title", " ")
                        args.putString("url", url)
                        val fragment = WebsiteFragment().apply {
                            arguments = args
                        }

                        (activity as? NABaseActivity)?.openFragmentBottomInBottomOut(fragment)
                    } else App.getApplication().appAuthController.maybeStartAuthProcess()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            // Keeps the default link colouring from super but drops the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, text.indexOf("hier"), text.indexOf("hier") + "hier".length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = spanTxt
        // Without LinkMovementMethod the span would not receive taps; the transparent highlight
        // keeps the tapped word from being tinted.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")

        val layoutInflater = requireActivity().layoutInflater
        val rootView = layoutInflater.inflate(R.layout.dialog_banner, null)

        val builder = AlertDialog.Builder(activity, R.style.DialogBanner)
        builder.setView(rootView)

        val dialogBannerPromptLogin = rootView.findViewById<TextView>(R.id.dialog_banner_prompt_login)
        handleTextView(dialogBannerPromptLogin)

        val dialogBannerPromptRegister = rootView.findViewById<TextView>(R.id.dialog_banner_prompt_registration)
        handleTextView(dialogBannerPromptRegister)

        return builder.create()
    }

    companion object {
        fun showBanner(supportFragmentManager: FragmentManager) {
            val registrationBanner: FirebaseRegistrationBanner? = App.firebaseDataHolder.config.bannerSettings.registrationBanner

            // A missing banner config and enabled being false both skip showing, since null ==
            // true is false.
            if (registrationBanner?.enabled == true) {
                DialogBanner().show(supportFragmentManager, "dialog_banner")
            }
        }
    }
}
