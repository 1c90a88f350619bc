/*
 * Decides, when a view attaches, whether to restart the app so the remote configuration reloads.
 * It waits until onboarding is done (when a local edition exists) and push handling is finished.
 * It then compares the hours since the reload time stored in preferences with the configured
 * interval. When a reload is due, it saves the current time and asks the view to restart.
 */
package de.fenrevia.funke_newsapp.presentation.page.appconfigreload

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import timber.log.Timber
import java.util.Date

class ConfigReloadPresenter : Presenter<ConfigReloadView> {
    private val kLastReloadTime: String = "last_firebase_reload_time"
    private val prefs: SharedPreferencesModule = App.getComponent().dataModule.sharedPreferencesModule

    fun markConfigReloaded() {
        // Stored in whole seconds since the epoch, which is the unit attach reads back.
        prefs.putLongSynchronously(kLastReloadTime, Date().time / 1000)
    }

    /**
     * Makes the next check reload, as when the reload interval has passed.
     */
    fun markConfigReloadDue() {
        prefs.putLongSynchronously(kLastReloadTime, 0L)
    }

    private fun log(str: String) {
        println("[ConfigReloadPresenter] $str")
    }

    override fun attach(view: ConfigReloadView?) {
        try {
            val isOnboardingSeen: Boolean = prefs.getBooleanSynchronously("ONBOARDING_SEEN", false)

            val currentEdition = ConfigurationManager.getInstance().getCurrentLocalEdition()
            // Blocks only when a local edition exists and onboarding is unseen; with no edition,
            // the check goes on.
            if (!(isOnboardingSeen) && !(currentEdition == null)) {
                log("wait for onboarding")
                return
            }

            val isPushHandled = App.getApplication().isAppReadyForRestartIfNeeded

            if (!isPushHandled) {
                log("wait for push to be handled")
                return
            }

            // configured reload interval in hours, one week by default
            val lastFirebaseReloadHours = App.firebaseDataHolder?.config?.configReloadSettings?.timeInterval ?: 168.0

            val lastFirebaseReloadTime: Long = prefs.getLongSynchronously(kLastReloadTime, 0L)!!

            val now = Date().time / 1000.0
            // Elapsed hours as a fraction, e.g. 7200 seconds since the last reload gives 2.0,
            // below the default 168, so no reload.
            val diff = (now - lastFirebaseReloadTime) / 3600

            if (diff < lastFirebaseReloadHours) {
                log("too early to reload diff=$diff")
                return
            }
            log("reload config")

            // Saved before the restart so the relaunched app finds a fresh timestamp and does not
            // restart again.
            markConfigReloaded()

            view?.restartApp()
        } catch (e: Exception) {
            Timber.e(e)
        }
        // Reached after a restart request or a caught exception, but not after the three early
        // returns above.
        App.getApplication().isAppReadyForRestartIfNeeded = true
    }

    override fun detach() {
    }

    override fun onClick(clickable: Clickable) {
    }
}
