/*
 * Receives JS bridge events as a flow collector and routes each one by its name to a native action
 * on the main activity. Most actions are wrapped as lambdas and handed to
 * OfflineManager.checkAccess, which decides whether they run. The custom modal and login branches
 * act directly instead. Events are dropped until the view model reports the Firebase config as
 * ready, and any exception thrown while dispatching is logged, not rethrown.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandlerModels
import de.fenrevia.funke_newsapp.presentation.page.paywall.modal.PaywallModal
import de.fenrevia.funke_newsapp.util.OfflineManager
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class JsBridgeEventCollector(private val activity: MainActivity): FlowCollector<Pair<String, JsEventData?>?> {
    override suspend fun emit(event: Pair<String, JsEventData?>?) {
        try {
            // A null value and a false value both drop the event. Nothing is queued here, so
            // events that arrive before the config is ready are lost.
            if (activity.mainViewModel.onFirebaseConfigReady.value != null && activity.mainViewModel.onFirebaseConfigReady.value == true) {
                // A null event maps to "modal", which matches no branch and so falls through to
                // the ignored else case.
                when (event?.first ?: "modal") {
                    "openIAP" -> {
                        OfflineManager.checkAccess(OpenIapAction(event, activity))
                    }
                    "openArticle" -> {
                        OfflineManager.checkAccess(OpenArticleAction(event, activity))
                    }
                    "openLink" -> {
                        OfflineManager.checkAccess(OpenLinkAction(event, activity))
                    }
                    "openMainMenuEntry" -> {
                        OfflineManager.checkAccess(OpenMainMenuEntryAction)
                    }
                    "play" -> {
                        OfflineManager.checkAccess(PlayAudioAction(event, activity))
                    }
                    "pause" -> {
                        OfflineManager.checkAccess(PauseAudioAction(activity))
                    }
                    "openCustomModal" -> {
                        (event?.second as NativeScreenHandlerModels.TOpenCustomModal).let { tOpenModal ->
                            if(tOpenModal.type == "payment")
                                // Only the "payment" type opens the paywall full screen; any other
                                // custom modal type does nothing.
                                activity.openFragmentFullScreen(PaywallModal())
                        }
                    }
                    "openLogin" -> {
                        // Unlike most branches, login is started directly and is not routed
                        // through OfflineManager.checkAccess.
                        App.getApplication().appAuthController.maybeStartAuthProcess()
                    }
                    "openArticleSimple" -> {
                        OfflineManager.checkAccess(OpenArticleSimpleAction(event, activity))
                    }
                    "openSharing" -> {
                        OfflineManager.checkAccess(ShareAction(event, activity))
                    }
                    else -> {
                        // Ignore
                    }
                }
            }
        } catch (e: Exception){
            Timber.e(e)
        }
    }
}
