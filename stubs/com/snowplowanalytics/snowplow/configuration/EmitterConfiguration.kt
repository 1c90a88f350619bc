// Stand-in for the Snowplow Android tracker 6 (not served here): how many events go in one request.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.emitter.BufferOption

class EmitterConfiguration : Configuration {
    var bufferOption = BufferOption.Single

    fun bufferOption(bufferOption: BufferOption): EmitterConfiguration = apply { this.bufferOption = bufferOption }
}
