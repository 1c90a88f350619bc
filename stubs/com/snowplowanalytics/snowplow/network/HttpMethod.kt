// Stand-in for the Snowplow Android tracker 6 (not served here): the stand-in sends by POST only.
package com.snowplowanalytics.snowplow.network

enum class HttpMethod {
    /**
     * The tracker also offers GET, which sends each event on its own as a query string.
     */
    POST
}
