package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge

/**
 * Used to indicate data object to be dispatched inside JS bridge
 */
interface JsEventData
