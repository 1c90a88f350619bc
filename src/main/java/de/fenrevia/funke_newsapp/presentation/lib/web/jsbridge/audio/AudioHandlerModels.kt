/*
 * These are the data shapes that AudioHandler fills from the page's play message using Gson.
 * TAudio is the payload of the "play" event. Being JsEventData lets it travel in the bridge's
 * event pairs.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData

sealed class AudioHandlerModels {
    /**
     * Describes a Audio players properties
     */
    data class TAudio (
        // mandatory properties
        val id: String,
        val url: String,
        val title: String,
        // optional properties
        val subTitle: String? = null,
        val image: String? = null,
        val duration: Long,
        val sharingLink: String,
        val overviewUrl: String? = null,
        val subscribe: TAudioSubscribe? = null,
    ) : JsEventData

/**
 * These are the optional subscription links for TAudio. Each entry defaults to null when it is
 * absent.
 */
data class TAudioSubscribe(
    val apple: String? = null,
    val google: String? = null,
    val spotify: String? = null,
    val deezer: String? = null
)
}
