/*
 * Holds one process-wide shared flow of event-name and optional-data pairs; it has no replay, so
 * anything emitted while nobody collects is lost.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge

import kotlin.Pair

import kotlinx.coroutines.flow.MutableSharedFlow

object JsBridgeObserver {
	private val _dispatch: MutableSharedFlow<Pair<String, JsEventData?>> = MutableSharedFlow()

	val dispatch: MutableSharedFlow<Pair<String, JsEventData?>>
		get() = _dispatch
}
