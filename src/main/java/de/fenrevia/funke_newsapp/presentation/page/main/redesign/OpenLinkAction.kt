/*
 * Opens the link from an openLink bridge event either in the browser or in an in-app modal,
 * depending on the payload's destination.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels

class OpenLinkAction(private val event: Pair<String, JsEventData?>?, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        (event?.second as NavigationHandlerModels.TLink).let {
            // Only "external" and "modal" are handled, the latter with false as the second
            // argument. Any other destination does nothing.
            when(it.destination) {
                "external" -> activity.openInBrowser(it.url)
                "modal" -> activity.openLinkInModal(it.url, false)
            }
        }
    }
}
