// Stand-in for the Snowplow Android tracker 6 (not served here): an event with its entities.
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

interface Event {
    val entities: MutableList<SelfDescribingJson>

    /** The event's own fields of the tracker protocol. */
    val dataPayload: Map<String, Any?>
}
