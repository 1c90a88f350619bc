/*
 * The frame is built for the given activity and holds the manager's WebView at full size. When
 * createWebView returns null, the frame is returned empty. Only a weak reference to the activity
 * is passed on.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * Wraps the consent WebView of the given manager in a view that the dialog can place and style.
 */
class WebViewContainer(private val webViewManager: WebViewManager) {

    fun createContainer(activity: Activity): View =
        FrameLayout(activity).apply {
            // The manager hands out a new WebView whenever the previous one is detached, so it has
            // no parent here.
            webViewManager.createWebView(WeakReference(activity))?.let { webView ->
                addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
}
