/*
 * Carries startup parameters; only snowplow is present, and it may be null.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

data class InitParams(
    val snowplow: Snowplow?,
) {
    /**
     * All four Snowplow tracker settings are required non-null strings.
     */
    data class Snowplow(
        val collectorUrl: String,
        val appId: String,
        val namespace: String,
        val vendorId: String
    )
}
