package de.fenrevia.funke_newsapp.util

/**
 * Groups the typed parameter bundles handed to configuration code; each nested data class is
 * independent and the sealed parent holds no state.
 */
sealed class ParameterHolders {
    /**
     * Container for consent-management initialization parameters.
     */
    data class ConsentManagerInitParams(
        val cmpIdLive: Int,
        val codeIdLive: String,
        val cmpIdStaging: Int,
        val codeIdStaging: String,
        val serverDomain: String
    )

    /**
     * Container for configuring the process of server-side synchronization of bought products via Piano.
     */
    data class PianoPurchaseSyncParams(
        val endpoint: String, val apiToken: String, val aid: String, val termId: String
    )
}
