// Stand-in for the Snowplow Android tracker 6 (not served here): the number of events sent together.
package com.snowplowanalytics.snowplow.emitter

/**
 * The tracker's enum also has group options that send several events in one request.
 */
enum class BufferOption(val code: Int) {
    Single(1)
}
