package de.fenrevia.funke_newsapp.presentation.page.main.redesign

/**
 * Hält eine austauschbare Referenz auf die dispatch-Funktion für MainEvents.
 */
object MainEventListener {
    /**
     * Until a handler is assigned, the default lambda silently drops every event.
     */
    var dispatch: (MainEvent) -> Unit = {}
}
