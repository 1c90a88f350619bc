// Stand-in for the Snowplow Android tracker 6 (not served here): a structured event.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

class Structured(val category: String, val action: String) : Event {
    var label: String? = null
    var property: String? = null
    var value: Double? = null

    override val entities: MutableList<SelfDescribingJson> = mutableListOf()

    override val dataPayload: Map<String, Any?>
        get() = mapOf("e" to "se", "se_ca" to category, "se_ac" to action, "se_la" to label, "se_pr" to property, "se_va" to value)
}
