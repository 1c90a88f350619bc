/*
 * Gives every subclassed fragment a shared main-thread Handler, access to the app-wide Firebase
 * data holder and a typed handle on its host activity. It also lets the fragment react to a
 * purchase made elsewhere in the app. When it attaches while no in-app purchase is recorded, it
 * registers an app-context receiver for the "purchase_success_received" action, and that receiver
 * calls refreshContent(). The receiver is removed again in onDetach.
 */
package de.fenrevia.funke_newsapp.presentation.lib.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager

open class BaseFragment : Fragment() {

    companion object {
        /**
         * Lives in the companion, so all fragments share one Handler; it is bound to the main
         * looper, so posted work runs on the UI thread.
         */
        var uiHandler: Handler = Handler(Looper.getMainLooper())
    }

    /**
     * Assigned only when registration happens in onAttach; unregistering checks isInitialized
     * first.
     */
    private lateinit var purchaseSuccessReceiver: BroadcastReceiver

    val firebaseDataHolder: FirebaseDataHolder
        get() = App.getFirebaseDataHolder()

    fun naActivity(): NABaseActivity {
        // Throws if the fragment is not attached, or if the host is not an NABaseActivity.
        return requireActivity() as NABaseActivity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the user already has a purchase, no receiver is created.
        if (!ConfigurationManager.getInstance().userHasInAppPurchase) {
            registerPurchaseSuccessReceiver()
        }
    }

    override fun onDetach() {
        try {
            unregisterPurchaseSuccessReceiver()
        } catch (exception: Exception) {
            // Failures are recorded rather than rethrown, so super.onDetach() still runs.
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
        super.onDetach()
    }

    private fun registerPurchaseSuccessReceiver() {
        purchaseSuccessReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    refreshContent()
                } catch (exception: Exception) {
                    // An exception thrown by a subclass refresh is recorded here instead of
                    // escaping onReceive.
                    FirebaseCrashlytics.getInstance().recordException(exception)
                }
            }
        }
        // Android 13 and later accept an export flag; NOT_EXPORTED limits delivery to broadcasts
        // sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(
                purchaseSuccessReceiver,
                IntentFilter("purchase_success_received"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            App.getApplication().registerReceiver(
                purchaseSuccessReceiver,
                IntentFilter("purchase_success_received")
            )
        }
    }

    private fun unregisterPurchaseSuccessReceiver() {
        // Guards the case where onAttach skipped registration because a purchase already existed.
        if (this::purchaseSuccessReceiver.isInitialized) {
            App.getApplication().unregisterReceiver(purchaseSuccessReceiver)
        }

    }

    /**
     * No-op by default; subclasses override it to reload content after a purchase.
     */
    open fun refreshContent() {}
}
