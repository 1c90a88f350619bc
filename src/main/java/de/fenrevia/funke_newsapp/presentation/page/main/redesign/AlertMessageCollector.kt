package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.extensions.showTopAlert

/**
 * Bindings for a global ALert Message
 * to read all alert events coming from the viewmodel
 */
internal class AlertMessageCollector(val activity: MainActivityNew) :
    suspend (String) -> Unit {
    /**
     * The message text is shown as a top alert on the activity.
     */
    override suspend fun invoke(p1: String) {
        activity.showTopAlert(p1)
    }
}
