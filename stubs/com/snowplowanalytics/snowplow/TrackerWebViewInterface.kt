// Stand-in for the Snowplow Android tracker 6 (not served here): the JavaScript interface that
// lets the page's Snowplow WebView tracker send structured events through the app's trackers.
package com.snowplowanalytics.snowplow

import android.webkit.JavascriptInterface
import com.snowplowanalytics.snowplow.event.Structured
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import org.json.JSONArray

/**
 * Only structured events arrive here; the tracker's own interface also takes self-describing,
 * screen view and page view events.
 */
internal class TrackerWebViewInterface {

    /** context is a JSON array of {schema, data} entities; no trackers means the default one. */
    @JavascriptInterface
    fun trackStructEvent(
        category: String,
        action: String,
        label: String?,
        property: String?,
        value: Double?,
        context: String?,
        trackers: Array<String>?
    ) {
        val event = Structured(category, action)
        event.label = label
        event.property = property
        event.value = value
        if (context != null) {
            val entities = JSONArray(context)
            for (i in 0 until entities.length()) {
                val entity = entities.getJSONObject(i)
                event.entities.add(SelfDescribingJson(entity.getString("schema"), entity.get("data")))
            }
        }
        val namespaces: List<String?> = if (trackers.isNullOrEmpty()) listOf(null) else trackers.toList()
        namespaces.forEach { Snowplow.tracker(it)?.track(event) }
    }
}
