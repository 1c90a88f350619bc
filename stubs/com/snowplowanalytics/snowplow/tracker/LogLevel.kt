// Stand-in for the Snowplow Android tracker 6 (not served here): VERBOSE logs every event.
package com.snowplowanalytics.snowplow.tracker

enum class LogLevel {
    /**
     * The tracker's enum also has OFF, ERROR and DEBUG.
     */
    VERBOSE
}
