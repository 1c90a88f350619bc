// Stand-in for the Snowplow Android tracker 6 (not served here): after how long without events a new session starts.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.util.TimeMeasure

class SessionConfiguration(
    val foregroundTimeout: TimeMeasure,
    val backgroundTimeout: TimeMeasure
) : Configuration
