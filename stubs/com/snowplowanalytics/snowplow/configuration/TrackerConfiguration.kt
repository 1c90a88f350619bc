// Stand-in for the Snowplow Android tracker 6 (not served here): the tracker's settings.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel

/**
 * The stand-in tracks nothing by itself: the autotracking flags and screenContext are kept as set.
 */
class TrackerConfiguration(val appId: String) : Configuration {
    /**
     * The tracker defaults to Mobile here, not General.
     */
    var devicePlatform = DevicePlatform.General
    var logLevel: LogLevel? = null
    var base64encoding = true
    var sessionContext = true
    var platformContext = true
    var applicationContext = true
    var userAnonymisation = false
    var lifecycleAutotracking = false
    /**
     * The tracker starts screenViewAutotracking, screenContext, exceptionAutotracking and
     * installAutotracking as true; here all four start false.
     */
    var screenViewAutotracking = false
    var screenContext = false
    var exceptionAutotracking = false
    var installAutotracking = false

    fun devicePlatform(devicePlatform: DevicePlatform) = apply { this.devicePlatform = devicePlatform }
    fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
    fun base64encoding(base64encoding: Boolean) = apply { this.base64encoding = base64encoding }
    fun sessionContext(sessionContext: Boolean) = apply { this.sessionContext = sessionContext }
    fun platformContext(platformContext: Boolean) = apply { this.platformContext = platformContext }
    fun applicationContext(applicationContext: Boolean) = apply { this.applicationContext = applicationContext }
    fun userAnonymisation(userAnonymisation: Boolean) = apply { this.userAnonymisation = userAnonymisation }
    fun lifecycleAutotracking(lifecycleAutotracking: Boolean) = apply { this.lifecycleAutotracking = lifecycleAutotracking }
    fun screenViewAutotracking(screenViewAutotracking: Boolean) = apply { this.screenViewAutotracking = screenViewAutotracking }
    fun screenContext(screenContext: Boolean) = apply { this.screenContext = screenContext }
    fun exceptionAutotracking(exceptionAutotracking: Boolean) = apply { this.exceptionAutotracking = exceptionAutotracking }
    fun installAutotracking(installAutotracking: Boolean) = apply { this.installAutotracking = installAutotracking }
}
