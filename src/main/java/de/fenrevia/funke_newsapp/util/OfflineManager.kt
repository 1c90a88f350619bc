/*
 * Runs actions only while a network connection exists and otherwise tells the main screen to show
 * an alert.
 */
package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEventListener

class OfflineManager {
    companion object {
        fun checkAccess(action: () -> Unit) {
            if (NetUtils.isNetworkAvailable(App.getApplication())) {
                action()
            } else {
                // When offline, the action is dropped rather than queued. The user only sees the
                // alert message.
                MainEventListener.dispatch.invoke(MainEvent.ShowAlertMessage("Keine Internetverbindung"))
            }
        }

        fun isConnected(): Boolean {
            return NetUtils.isNetworkAvailable(App.getApplication())
        }
    }
}
