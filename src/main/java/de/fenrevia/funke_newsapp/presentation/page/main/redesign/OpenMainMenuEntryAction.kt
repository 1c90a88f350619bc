/*
 * Handles openMainMenuEntry events with an action that does nothing when run.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

object OpenMainMenuEntryAction : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing
    }
}
