/*
 * Opens the article from an openArticle bridge event by passing the payload's url to the activity,
 * with its pagerId as the resort id.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels

class OpenArticleAction(private val event: Pair<String, JsEventData?>?, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        (event?.second as NavigationHandlerModels.TArticle).let {
            activity.openUrl(
                url = it.url,
                resortId = it.pagerId
            )
        }
    }
}
