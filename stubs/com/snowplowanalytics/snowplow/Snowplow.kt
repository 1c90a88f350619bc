// Stand-in for the Snowplow Android tracker 6 (not served here): creates and removes trackers and
// gives WebViews the tracker's JavaScript interface.
package com.snowplowanalytics.snowplow

import android.content.Context
import android.webkit.WebView
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {
    private val trackers = LinkedHashMap<String, TrackerController>()

    /** A tracker replaces an earlier one of the same namespace. */
    @JvmStatic
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        vararg configurations: Configuration
    ): TrackerController {
        val tracker = TrackerController(context.applicationContext, namespace, network, configurations.toList())
        synchronized(trackers) { trackers.put(namespace, tracker)?.removed = true }
        return tracker
    }

    @JvmStatic
    fun removeAllTrackers() {
        synchronized(trackers) {
            trackers.values.forEach { it.removed = true }
            trackers.clear()
        }
    }

    @JvmStatic
    fun subscribeToWebViewEvents(webView: WebView) {
        webView.addJavascriptInterface(TrackerWebViewInterface(), "SnowplowWebInterface")
    }

    /** The tracker of the namespace, or the first one created when no namespace is given. */
    internal fun tracker(namespace: String?): TrackerController? = synchronized(trackers) {
        if (namespace == null) trackers.values.firstOrNull() else trackers[namespace]
    }
}
