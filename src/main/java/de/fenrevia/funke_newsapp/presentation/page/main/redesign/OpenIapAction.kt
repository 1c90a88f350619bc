/*
 * Starts a single in-app purchase through the activity's billing controller, using the product id
 * carried by an openIAP bridge event.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandlerModels

class OpenIapAction(private val event: Pair<String, JsEventData?>?, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        (event?.second as NativeScreenHandlerModels.TOpenIap).let {
            // A payload with a null id starts no purchase, and the action then does nothing.
            it.id?.let { id ->
                activity.billingController.initiateSinglePurchase(id, activity)
            }
        }
    }
}
