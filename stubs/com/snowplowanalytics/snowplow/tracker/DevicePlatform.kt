// Stand-in for the Snowplow Android tracker 6 (not served here): the platform sent with each event.
package com.snowplowanalytics.snowplow.tracker

enum class DevicePlatform(val value: String) {
    /**
     * The tracker's enum also has Mobile, its default, besides other platforms.
     */
    General("app")
}
