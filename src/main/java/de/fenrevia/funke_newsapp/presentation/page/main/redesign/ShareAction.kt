/*
 * Shares the url and title from an openSharing bridge event through the activity; the payload is
 * cast directly to TShareData.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandlerModels

class ShareAction(private val event: Pair<String, JsEventData?>?, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        (event?.second as NativeScreenHandlerModels.TShareData).let {
            activity.share(url = it.url, title = it.title)
        }
    }
}
