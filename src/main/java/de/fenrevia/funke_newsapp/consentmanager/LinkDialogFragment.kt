/*
 * Shows one URL full screen in a WebView inside a dialog. newInstance stores the URL in the
 * fragment arguments, onCreate reads it back, and onViewCreated binds the WebView and loads the
 * URL. On Android 13 and later, a back callback dismisses the dialog. It is registered when the
 * view is created and removed when the view is destroyed.
 */
package de.fenrevia.funke_newsapp.consentmanager

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import de.fenrevia.funke_newsapp.R
import timber.log.Timber

class LinkDialogFragment : DialogFragment() {

    private var url: String? = null
    private lateinit var webView: WebView

    @get:RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private val backCallback by lazy {
        OnBackInvokedCallback {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from arguments rather than a constructor parameter, so the URL survives when the
        // framework recreates the fragment.
        url = arguments?.getString(URL_KEY)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.link, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // webView must be assigned before openLink, which reads the lateinit property.
        webView = view.findViewById(R.id.link_webview_container)
        openLink()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().onBackInvokedDispatcher
                .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback)
        }
    }

    override fun onDestroyView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Uses safe calls instead of requireActivity, so a missing activity does not throw
            // here.
            activity?.onBackInvokedDispatcher?.unregisterOnBackInvokedCallback(backCallback)
        }
        super.onDestroyView()
    }

    private fun openLink() {
        try {
            // A null URL, for example when the fragment was created without newInstance, loads
            // nothing and leaves the WebView empty.
            url?.let {
                webView.loadUrl(it)
            }
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    companion object {

        private const val URL_KEY = "url"

        /**
         * The only way shown to supply a URL. The key must match the one read in onCreate.
         */
        fun newInstance(url: String): LinkDialogFragment {
            return LinkDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                }
            }
        }
    }
}
