/*
 * Payload shapes that Gson fills from native-screen messages; each implements JsEventData and is
 * sent as the second element of the event pair NativeScreenHandler dispatches.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData

sealed class NativeScreenHandlerModels {
    data class TOpenCustomModal(
        val type: String
    ) : JsEventData

    data class TOpenIap(
        val id: String
    ) : JsEventData

    data class TShareData(
        val title: String,
        val description: String,
        val image: String,
        val url: String
    ) : JsEventData
}
