// Stand-in for the Snowplow Android tracker 6 (not served here): what createTracker takes.
package com.snowplowanalytics.snowplow.configuration

interface Configuration
