/*
 * Serves as the shared activity base: it routes back presses by the fragment on top, turns launch
 * intents into a bundle holding a PushNotificationData under "pushNotificationData", and opens
 * screens either as fragments or as full-size views laid over the content root. Launch intents
 * include deep links, login and logout redirects, widget and inbox actions, and pending push data.
 * maybeOpenPushOrDeepLink builds that bundle, then waits on MainViewModel.onFirebaseConfigReady
 * before onReadyToHandlePush turns the push URL into a UrlFragment through openUrl. The class's
 * own state is the no-connection snackbar, set by openNoConnectionFragment and cleared by
 * hideSnackBar. Pending push data lives on the App instance and is cleared here once consumed.
 */
package de.fenrevia.funke_newsapp.presentation.lib.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.facebook.appevents.internal.AppEventUtility
import com.google.android.material.snackbar.Snackbar

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.NotificationType
import de.fenrevia.funke_newsapp.PushNotificationData
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.repository.tracking.HeadlineWidgetTrackEvent
import de.fenrevia.funke_newsapp.onboarding.OnboardingFragment
import de.fenrevia.funke_newsapp.onboarding.notificationview.NotificationViewKt
import de.fenrevia.funke_newsapp.onboarding.update.UpdateOnboardingFragment
import de.fenrevia.funke_newsapp.presentation.page.article.article.UrlFragment
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenanceFragment
import de.fenrevia.funke_newsapp.presentation.page.noconnection.NoConnectionFragment
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment
import de.fenrevia.funke_newsapp.presentation.page.purchases.detailedinfo.DetailedInfoFragment
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment
import de.fenrevia.funke_newsapp.presentation.page.splash.SplashViewKt
import de.fenrevia.funke_newsapp.presentation.page.updateapp.UpdateAppFragment
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment
import de.fenrevia.funke_newsapp.util.SnackbarHelper

import timber.log.Timber

open class BaseActivity : NABaseActivity() {
    /**
     * MAIN_FRAGMENT and KICKER are caller tags compared in openNoConnectionFragment and
     * onBackPressed, while SHOULD_RESTART_APP is a bundle key put on the NoConnectionFragment
     * opened for KICKER.
     */
    companion object {
        const val MAIN_FRAGMENT = "main_fragment"
        const val KICKER = "kicker"
        const val SHOULD_RESTART_APP = "should_restart_app"
    }

    /**
     * Holds the no-connection message so hideSnackBar can dismiss it later; null whenever no such
     * message was stored or it was already hidden.
     */
    private var snackbar: Snackbar? = null

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    fun hideSnackBar() {
        snackbar?.let {
            it.dismiss()
            snackbar = null
        }
    }

    /**
     * The whole dispatch sits in a try block, so any exception is only logged and that back press
     * has no effect.
     */
    override fun onBackPressed() {
        try {
            val topF = getTopFragment()

            // Branches on the type of the fragment on top; a MaintenanceFragment on top swallows
            // back entirely, so the user cannot leave it this way.
            when (topF) {
                is RessortPagerFragment -> {
                    // With the ressort pager on top, back closes the activity instead of popping a
                    // fragment.
                    finish()
                }
                is MaintenanceFragment -> {
                }
                is PurchaseFragment -> {
                    // A DetailedInfoFragment lives in the purchase screen's child manager, so back
                    // closes it first and only a later back pops the purchase screen itself.
                    val f = topF.childFragmentManager.findFragmentByTag(DetailedInfoFragment.TAG)
                    if (f is DetailedInfoFragment) {
                        f.close()
                    } else {
                        super.onBackPressed()
                    }
                }
                is NoConnectionFragment -> {
                    // Only the KICKER caller finishes the activity, which is the case
                    // openNoConnectionFragment opens with SHOULD_RESTART_APP; a null, empty or
                    // other caller pops normally.
                    if (!topF.caller.isNullOrEmpty()) {
                        if (topF.caller == KICKER) {
                            finish()
                        } else {
                            super.onBackPressed()
                        }
                    } else {
                        super.onBackPressed()
                    }
                }
                is UpdateAppFragment -> {
                    // The update screen cannot be backed out of into the app; back leaves the
                    // activity.
                    finish()
                }
                is WebRessortFragment -> {
                    // Missing arguments or a missing "isMainFragment" key yield false, falling
                    // back to the normal pop.
                    if (topF.arguments?.getBoolean("isMainFragment") == true) {
                        navigateToHomeOrFinish(topF)
                    } else {
                        super.onBackPressed()
                    }
                }
                else -> {
                    super.onBackPressed()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Works only when the hosting activity is MainActivity; on any other host nothing happens and
     * the back press is consumed. Tab index 0 counts as home: another tab goes to home, and home
     * finishes the activity.
     */
    private fun navigateToHomeOrFinish(topF: Fragment) {
        val mainActivity = topF.activity as? MainActivity

        if (mainActivity != null) {
            if (mainActivity.mainBottomSheetView.selectedIndex != 0) {
                mainActivity.mainBottomSheetView.navigateToHome()
            } else {
                mainActivity.finish()
            }
        }
    }


    /**
     * ressortId is left out of the bundle when null, so the fragment sees no key at all; callers
     * here pass "push" from onReadyToHandlePush and "" from openLinkInModal.
     */
    fun openUrl(url: String, resortId: String? = null) {
        val bundle = Bundle()
        bundle.putString("articleUrl", url)
        if (resortId != null)
            bundle.putString("ressortId", resortId)

        val fragment = UrlFragment()
        fragment.arguments = bundle

        openFragmentRightInLeftOut(fragment)
    }

    /**
     * Locked on the activity instance so two calls cannot build and clear the pending data at the
     * same time.
     */
    @Synchronized
    fun maybeOpenPushOrDeepLink() {

        // Read before any intent handling; the value is cleared on the App further down once it is
        // consumed.
        val pendingNotificationData: PushNotificationData? = App.getApplication().pendingNotificationData
        // Activity-scoped, so this is the same MainViewModel other code in this activity gets from
        // the provider.
        val model = ViewModelProvider(this)[MainViewModel::class.java]
        val intent = getIntent()
        var extras: Bundle? = null
        if (intent != null) {
            if (intent.data != null) {

                val dataStr = intent.dataString
                val schemaName = resources.getString(R.string.deeplink_schema)
                // Without a current local edition the method returns at once, so neither intent
                // actions nor pending push data are handled on this call.
                val localEdition =
                    ConfigurationManager.getInstance().currentLocalEdition ?: return

                // Only data starting with the deep-link schema are handled. A login redirect
                // exchanges the code for a token and then posts true to refreshUserSettings, and
                // an end-session redirect posts false.
                if (dataStr != null && dataStr.isNotEmpty() && dataStr.startsWith(schemaName)) {
                    if (dataStr.contains(localEdition.loginParameter.loginRedirectUrl)) {

                        App.getApplication()
                            .appAuthController.parseCodeAndExchangeForToken(intent) {
                            model.refreshUserSettings.postValue(true)
                        }
                    } else if (dataStr.contains(localEdition.loginParameter.endSessionRedirectUrl)) {
                        App.getApplication()
                            .appAuthController.endSession(intent) {
                            model.refreshUserSettings.postValue(false)
                        }
                    } else {

                        var cleanedStr = dataStr.replace(
                            schemaName,
                            ""
                        )

                        if (!cleanedStr.startsWith("https") && !cleanedStr.startsWith("http")) {
                            cleanedStr = "https://".plus(cleanedStr)
                        }

                        // Also nulls intent.data, so calling this method again on the same intent
                        // skips the deep-link branch.
                        extras = setExtrasForDeepLink(
                            intent,
                            cleanedStr
                        )
                    }
                }
            }

            // Each handled action is reset to null so the same intent does not fire twice; for the
            // two article actions that only happens when an ArticleCard extra was found.
            if (intent.action != null) {
                when (intent.action) {
                    "openArticleSeparately" -> {
                        val articleCardFromPush =
                            intent.getParcelableExtra<ArticleCard>("articleCard")
                        articleCardFromPush?.let {
                            extras = setExtrasForSeparateArticle(intent, it)
                            intent.action = null
                        }
                    }
                    "openAllHeadlinesTeasers" -> {
                        val id = intent.getStringExtra("id")
                        if (id != null && id.isNotEmpty()) {
                            try {
                                // Once config is ready, scrolls the ressort pager to its first
                                // ressort. The pager is found in the child manager of the
                                // MainFragment tagged with its class name; if either is absent
                                // nothing happens.
                                model.onFirebaseConfigReady.observe(this) {
                                    if (it) {
                                        val fragment =
                                            supportFragmentManager.findFragmentByTag(
                                                MainFragment::class.java.name
                                            )

                                        fragment?.let {
                                            (fragment.childFragmentManager.findFragmentByTag(
                                                RessortPagerFragment.TAG
                                            ) as? RessortPagerFragment)?.scrollToRessort(0)

                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // Tracking runs immediately, without waiting for config to be ready.
                            App.getComponent().dataModule.trackingRepository.trackHeadlineWidgetAction(
                                HeadlineWidgetTrackEvent.ALL_HEADLINES_CLICK,
                                id,
                                null,
                                null
                            )
                            intent.action = null

                        }
                    }
                    "openArticle" -> {
                        val articleCardFromWidget =
                            intent.getParcelableExtra<ArticleCard>("articleCard")
                        articleCardFromWidget?.let {
                            extras =
                                setExtrasForWidget(
                                    intent,
                                    it,
                                    intent.getStringExtra("ressortId")
                                )
                            intent.action = null
                        }
                    }
                }
            }
        }

        // Sets precedence. Intent extras holding a "url" key replace anything built above, and
        // otherwise pending push data does. Both paths clear the App's pending data so it is
        // handled only once.
        if (intent?.extras != null && intent.extras!!.containsKey("url")) {

            Timber.v("Cleverpush clear pending notification %s", App.getApplication().pendingNotificationData)
            extras = intent.extras
            App.getApplication().pendingNotificationData = null
        } else if (pendingNotificationData != null)
        {
            extras = Bundle()
            extras.putParcelable("pushNotificationData", pendingNotificationData)
            Timber.v("Cleverpush clear pending notification2 %s", App.getApplication().pendingNotificationData)
            App.getApplication().pendingNotificationData = null

        }

        if (extras != null) {
            // Copied to a val so the lambda captures a fixed, non-null Bundle rather than the
            // mutable var.
            val finalExtras = extras
            Timber.v("Cleverpush has extras %s", extras)
            // Handling waits for the config flag; LiveData also delivers a value already set when
            // the observer is registered, once the activity is at least started.
            model.onFirebaseConfigReady.observe(this) {
                if (it && intent != null) {
                    onReadyToHandlePush(finalExtras)
                    intent.extras?.clear()
                }
            }

        }
    }


    /**
     * A null ressortId becomes "", and the data is marked WIDGET.
     */
    private fun setExtrasForWidget(
        intent: Intent,
        articleCard: ArticleCard,
        ressortId: String?
    ): Bundle {
        return setPushNotificationParcelableExtra(
            intent,
            PushNotificationData(articleCard, NotificationType.WIDGET, ressortId ?: "")
        )

    }

    /**
     * Inbox articles carry no ressort id, so an empty string is passed.
     */
    private fun setExtrasForSeparateArticle(
        intent: Intent, articleCard: ArticleCard
    ): Bundle {
        return setPushNotificationParcelableExtra(
            intent, PushNotificationData(
                articleCard, NotificationType.PUSH_INBOX, ""
            )
        )
    }

    private fun setExtrasForDeepLink(intent: Intent, url: String?): Bundle {
        return setPushNotificationParcelableExtra(
            intent, PushNotificationData(
                url, NotificationType.DEEPLINK, false
            )
        )
    }

    /**
     * Every extras builder goes through here, so every handled intent loses its data URI and
     * cannot re-enter the deep-link branch.
     */
    private fun setPushNotificationParcelableExtra(
        intent: Intent,
        pushNotificationData: Parcelable
    ): Bundle {
        val extras = Bundle()
        extras.putParcelable("pushNotificationData", pushNotificationData)
        intent.data = null
        return extras
    }

    /**
     * Only pushUrl is used, and it is opened with "push" as ressort id; a bundle lacking the data
     * or the URL opens nothing.
     */
    fun onReadyToHandlePush(extras: Bundle) {
        val notificationData: PushNotificationData? =
            extras.getParcelable("pushNotificationData")
        if (notificationData != null) {
            if (notificationData.pushUrl != null) {
                openUrl(notificationData.pushUrl!!, "push")
            }
        }
    }

    /**
     * MAIN_FRAGMENT shows a message on the root view with text from the remote config and
     * Int.MAX_VALUE as length. KICKER opens a full NoConnectionFragment carrying the restart flag
     * and caller. Any other caller is ignored.
     */
    fun openNoConnectionFragment(caller: String) {
        if (caller == MAIN_FRAGMENT) {
            try {
                val view = AppEventUtility.getRootView(this)
                snackbar =
                    view?.let {
                        SnackbarHelper.showMessage(
                            it,
                            App.getFirebaseDataHolder().config.noConnectionSetting.description,
                            Int.MAX_VALUE
                        )
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (caller == KICKER) {
            val bundle = Bundle()
            bundle.putBoolean(SHOULD_RESTART_APP, true)
            bundle.putString("caller", caller);
            val fragmentNoConnection = NoConnectionFragment()
            fragmentNoConnection.arguments = bundle
            openFragmentBottomInBottomOut(fragmentNoConnection)
        }
    }


    /**
     * Any view already tagged "SplashView" is removed first, so at most one sits on the content
     * root; the new one fills it and takes focus so key events reach it.
     */
    fun openSplashView() {

        val parent: ViewGroup = findViewById<ViewGroup>(android.R.id.content)

        val existingView = parent.findViewWithTag<View>("SplashView")
        if (existingView != null) {
            parent.removeView(existingView)
        }

        val view = SplashViewKt(this)
        view.setTag("SplashView")
        view.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        parent.addView(view)

        view.isFocusableInTouchMode = true
        view.requestFocus()

    }

    /**
     * The title key is set under "parent_bundle_title" before the fragment is opened full screen.
     */
    fun openOnboarding() {
        val bundle = Bundle()
        bundle.putString("parent_bundle_title", "parent_paper_selection_onboarding");

        val fragmentOnboarding = OnboardingFragment()
        fragmentOnboarding.arguments = bundle
        openFragmentFullScreen(fragmentOnboarding, false)
    }

    fun openUpdateOnboarding() {
        openFragmentFullScreen(UpdateOnboardingFragment(), false)
    }

    /**
     * Mirrors openSplashView, but also initializes the view before adding it and removes it on
     * back.
     */
    fun openNotificationView() {
        val parent: ViewGroup = findViewById<ViewGroup>(android.R.id.content)

        // If there's already a notification view present, remove it...
        val existingView = parent.findViewWithTag<View>("NotificationView")
        if (existingView != null) {
            parent.removeView(existingView)
        }

        val notificationView = NotificationViewKt(this)
        notificationView.setTag("NotificationView")
        notificationView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        notificationView.initialize()
        parent.addView(notificationView)
        // Only the ACTION_UP of back removes the view and consumes the event; other keys and the
        // down event return false and pass on. The listener needs focus, which the lines below
        // request.
        notificationView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                parent.removeView(notificationView)
                true
            } else false
        }

        notificationView.isFocusableInTouchMode = true
        notificationView.requestFocus()

    }

    /**
     * Used when leaving the no-connection state to bring back the main screen.
     */
    fun openMainFragmentFromNoConnectionFragment() {
        openFragmentBottomInBottomOut(MainFragment())
    }

    /**
     * The application component is dropped first so a fresh one is built. The flags then start
     * MainActivity as the root of a new task, clearing the old task.
     */
    fun restartApp() {
        App.removeApplicationComponentForAppRestart()
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK)
        finish()
        startActivity(intent)
    }

    /**
     * A null url opens nothing; a present one goes to openUrl with an empty ressort id.
     */
    fun openLinkInModal(url: String?, showPaywallForLinkedArticle: Boolean) {
        url?.let {
            openUrl(it, "")
        }
    }

    /**
     * ACTION_SENDTO with a bare mailto URI limits handlers to mail apps. Recipients split on ";",
     * so "x;y" becomes two entries.
     */
    fun openEmailClient(to: String,
                        subject: String,
                        body: String?) {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        if (!TextUtils.isEmpty(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, to.split(";").toTypedArray())
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body)
        }

        // An empty recipient string starts nothing and shows no toast; a missing mail handler
        // shows a short toast instead of starting.
        if (!TextUtils.isEmpty(to)) {
            if (intent.resolveActivity(this.packageManager) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(this, "No email client found.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A null or empty url is ignored; any other string is parsed and handed to ACTION_VIEW.
     */
    fun openInBrowser(url: String?) {
        if(url != null && url.isNotEmpty()) {
            val intent =  Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
    }
}
