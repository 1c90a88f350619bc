/*
 * Forwards a named event and its optional payload to JsBridgeObserver.dispatch through a coroutine
 * on the main dispatcher.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.util

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridgeObserver
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object EventHelper {
  fun dispatchEvent(data:Pair<String, JsEventData?>) {
    // Each call builds a fresh scope with its own Job, so the emit is not tied to any caller's
    // lifecycle.
    CoroutineScope(Job()).launch(Dispatchers.Main) {
      JsBridgeObserver.dispatch.emit(data)
    }
  }
}
