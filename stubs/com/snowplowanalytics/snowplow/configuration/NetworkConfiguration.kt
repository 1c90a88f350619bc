// Stand-in for the Snowplow Android tracker 6 (not served here): the collector the events go to.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod

/**
 * An endpoint without a scheme is taken as https, as the tracker does.
 */
class NetworkConfiguration(endpoint: String, val method: HttpMethod) : Configuration {
    val endpoint: String = if (endpoint.contains("://")) endpoint else "https://$endpoint"
}
