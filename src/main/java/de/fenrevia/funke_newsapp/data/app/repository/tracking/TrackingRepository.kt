/*
 * Sends app analytics to two backends, Firebase Analytics and a Snowplow tracker, each held in a
 * nullable field that stays null until that backend is set up. initializeTracking must run before
 * events can reach either backend, and setTrackingEnabled runs it again. Each run combines consent
 * from ConsentManagement with the stored per-backend choice, then enables, disables, creates or
 * removes the backend. Tracking methods reach the backends through safe calls, so nothing is sent
 * while a field is null. Bookmark and bottom-navigation events are built by SnowplowTrackingHelper
 * for Snowplow only, user properties go to Firebase only, and the remaining methods pack Bundles
 * for trackEvent.
 */
package de.fenrevia.funke_newsapp.data.app.repository.tracking

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.emitter.BufferOption
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.util.TimeMeasure

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.flavor.ConsentManagement
import de.fenrevia.funke_newsapp.util.SelectionHelper

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Holds the backend handles between calls, so one instance should be shared by every caller that
 * tracks.
 */
class TrackingRepository(
    private val sharedPreferencesModule: SharedPreferencesModule,
    private val consentManagement: ConsentManagement
) {

    /**
     * Once set, this field is never cleared. Disabling only turns collection off on the same
     * instance.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Non-null only while a tracker created here is registered. It is reset to null after all
     * trackers are removed.
     */
    private var snowplowTracker: TrackerController? = null

    /**
     * Each backend is set up only if its consent is granted and the stored choice does not turn it
     * off at the time of this call. Otherwise it is turned off.
     */
    fun initializeTracking(context: Context) {
        // The stored choice defaults to true, so with no stored value consent alone decides. For
        // example, consent granted with nothing stored gives true, while consent granted with
        // false stored gives false.
        maybeInitializeFirebaseTracking(
            context,
            isTrackingEnabledWithConsent("googleAndFirebaseAnalytics") &&
                sharedPreferencesModule.getBooleanSynchronously("googleAndFirebaseAnalytics", true)
        )
        maybeInitializeSnowplowTracking(
            context,
            isTrackingEnabledWithConsent("snowplow") &&
                sharedPreferencesModule.getBooleanSynchronously("snowplow", true)
        )
    }

    private fun maybeInitializeFirebaseTracking(context: Context, trackingEnabled: Boolean) {
        if (trackingEnabled) {
            // Collection is switched on again here because an earlier run may have switched it off
            // on the same shared instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context).apply {
                setAnalyticsCollectionEnabled(true)
            }
        } else {
            // If Firebase was never enabled, the field is null and this does nothing.
            firebaseAnalytics?.setAnalyticsCollectionEnabled(false)
        }
    }

    private fun maybeInitializeSnowplowTracking(context: Context, trackingEnabled: Boolean) {
        try {
            // Any exception from reading the config or building the tracker is logged and
            // swallowed. snowplowTracker then keeps its previous value.
            val snowplow = App.firebaseDataHolder.config.initParams.snowplow
            // A tracker is built only when tracking is enabled, the remote config has a snowplow
            // block, and no tracker exists yet. When tracking is disabled or the block is missing,
            // all registered Snowplow trackers are removed.
            if (trackingEnabled && snowplow != null && snowplowTracker == null) {
                // Events are sent by POST to the collector URL from the remote config.
                val networkConfig = NetworkConfiguration(snowplow.collectorUrl, HttpMethod.POST)
                // Automatic lifecycle, screen-view, exception and install tracking are all off, so
                // Snowplow gets only the events sent explicitly here. Session, platform and
                // application contexts are attached to each event.
                val trackerConfig =
                    TrackerConfiguration(snowplow.appId)
                        .devicePlatform(DevicePlatform.General).logLevel(LogLevel.VERBOSE)
                        .base64encoding(false).sessionContext(true).platformContext(true)
                        .lifecycleAutotracking(false).screenViewAutotracking(false)
                        .screenContext(false).applicationContext(true).exceptionAutotracking(false)
                        .installAutotracking(false).userAnonymisation(false)
                // A session ends after 30 seconds without events, both in the foreground and in
                // the background.
                val sessionConfig = SessionConfiguration(
                    foregroundTimeout = TimeMeasure(30, TimeUnit.SECONDS),
                    backgroundTimeout = TimeMeasure(30, TimeUnit.SECONDS)
                )
                // BufferOption.Single sends each event on its own instead of batching.
                val emitterConfig = EmitterConfiguration().bufferOption(BufferOption.Single)

                snowplowTracker = Snowplow.createTracker(
                    context,
                    snowplow.namespace,
                    networkConfig,
                    trackerConfig,
                    sessionConfig,
                    emitterConfig
                )
            } else if (!trackingEnabled || snowplow == null) {
                // This removes every tracker registered with Snowplow, not only this one. When
                // tracking is enabled, the block exists and a tracker already exists, neither
                // branch runs, so repeated runs keep the current tracker.
                Snowplow.removeAllTrackers()
                snowplowTracker = null
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The two known keys are answered by consent only. Any other key reads the stored preference
     * with a default of false.
     */
    fun isTrackingEnabledWithConsent(platform: String): Boolean {
        return when {
            platform == "googleAndFirebaseAnalytics" -> consentManagement.isFirebaseAnalyticsTrackingActivated()
            platform == "snowplow" -> consentManagement.isSnowplowTrackingActivated()
            else -> sharedPreferencesModule.getBooleanSynchronously(platform, false)
        }
    }

    fun trackScreenView(screenName: String) {

        // Consent is checked again on each call because it may have changed since initialization.
        // The screen name is used for both the screen name and the screen class.
        if (isTrackingEnabledWithConsent("googleAndFirebaseAnalytics") && firebaseAnalytics != null) {
            firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
            })
        }
        isTrackingEnabledWithConsent("snowplow")
    }

    fun trackEvent(screenName: String, eventName: String, params: Bundle? = null) {
        isTrackingEnabledWithConsent("googleAndFirebaseAnalytics")
        isTrackingEnabledWithConsent("snowplow")
    }

    fun trackBookmark(event: BookmarkTrackEvent, articleCard: ArticleCard?, sourceRessortId: String?, eventLabel:String, elementParent:String, elementParentLabel:String, elementPosition:String){
        // Every article field may be null when articleCard is null. Only the publish date falls
        // back to "".
        val articleData = SnowplowTrackingHelper.ArticleTrackingData(articleCard?.articleId,articleCard?.title, articleCard?.articleUrl, articleCard?.isPremium, articleCard?.publishDate?:"")
        val resort = SelectionHelper.getResortData(sourceRessortId)
        // A missing URL, resort title or article title falls back to "". The page type is fixed,
        // and the action label is "Set Bookmark" for ADD and "Delete Bookmark" for any other
        // event.
        val pageData = SnowplowTrackingHelper.PageTrackingData(articleCard?.articleUrl?:"",resort?.title?:"",articleData.title?:"", "Artikel", eventLabel, elementParent, elementParentLabel, if(event == BookmarkTrackEvent.ADD) {"Set Bookmark"}else{"Delete Bookmark"}, elementPosition)
        val snowplowEvent = SnowplowTrackingHelper.getBookmarkEvent(
            articleData, pageData
        )
        // The helper may return null, and then nothing is sent. The event also goes nowhere while
        // no tracker exists.
        if(snowplowEvent != null) {
            snowplowTracker?.track(
                snowplowEvent
            )
        }
    }

    fun trackRessort(ressortTitle: String?) {
        val bundle = Bundle()
        // The resort title may be null and is stored as such.
        bundle.putString("inhalts_id", ressortTitle)
        bundle.putString("inhaltstyp", "ressort")

        trackEvent("RessortScreen", "inhalt_auswählen", bundle)
    }

    fun trackFailedLogin(email: String?) {
    }

    fun trackUserPaymentStatus(status: String) {
        // Does nothing if Firebase was never initialized.
        firebaseAnalytics?.setUserProperty("zahlstatus", status)
    }

    fun trackUserTrialStatus(daysUntilTrialEnd: Int) {
        // The day count is stored as text, so 7 becomes "7".
        firebaseAnalytics?.setUserProperty("testphase_tage", daysUntilTrialEnd.toString())
    }

    fun trackShare(url: String?, contentType: String) {
        trackEvent("ArticleScreen", FirebaseAnalytics.Event.SHARE, Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, url)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        })
    }

    fun trackBookMarkOpened(title: String?, fromArticle: Boolean) {
        // The screen name depends on where the list was opened from.
        trackEvent(if (fromArticle) "ArticleScreen" else "DrawerScreen", "merkliste_oeffnen", Bundle().apply {
            putString("inhalts_id", title)
        })
    }

    /**
     * Stores the user's choice for one tracking system and sets tracking up again with it.
     */
    fun setTrackingEnabled(context: Context, platform: String, enabled: Boolean) {
        // The value is written synchronously so that the following initializeTracking reads the
        // new choice.
        sharedPreferencesModule.putBooleanSynchronously(platform, enabled)
        initializeTracking(context)
    }

    fun trackLogin(userId: String?, params: Bundle) {
        // The user id is set before the login event, and a null id is passed through unchanged.
        firebaseAnalytics?.setUserId(userId)

        trackEvent("LoginScreen", "anmeldung", params)
    }

    fun trackInAppPurchase(passName: String?) {
    }

    fun trackHeadlineWidgetAction(
        event: HeadlineWidgetTrackEvent?,
        id: String?,
        articleUrl: String?,
        isPremium: Boolean?
    ) {
        // One bundle serves every branch. ADD and DELETE send it empty, and a null event sends
        // nothing.
        val bundle = Bundle()
        when (event) {
            HeadlineWidgetTrackEvent.ADD ->
                trackEvent("HeadlineWidget", "schlagzeilen_widget_hinzufügen", bundle)
            HeadlineWidgetTrackEvent.ARTICLE_CLICK -> {
                bundle.putString("artikel_id", id)
                bundle.putString("artikel_url", articleUrl)
                // The premium flag is added only when it is known.
                if (isPremium != null) {
                    bundle.putBoolean("artikel_type", isPremium)
                }
                trackEvent("HeadlineWidget", "schlagzeilen_widget_artikel_click", bundle)
            }
            HeadlineWidgetTrackEvent.DELETE ->
                trackEvent("HeadlineWidget", "schlagzeilen_widget_löschen", bundle)
            HeadlineWidgetTrackEvent.ALL_HEADLINES_CLICK -> {
                // For this event the id parameter carries the resort, not an article.
                bundle.putString("artikel_ressort", id)
                trackEvent("HeadlineWidget", "schlagzeilen_widget_alle_schlagzeilen_click", bundle)
            }
            else -> {}
        }
    }

    fun trackBottomNavigationItemSelected(itemPosition:Int) {
        // The page data has empty location and title fields, a fixed page type and no element
        // details. The result is sent only when the helper returns an event and a tracker exists.
        val pageData = SnowplowTrackingHelper.PageTrackingData("","","", "Rubrik", null, null, null, null, null)
        val event = SnowplowTrackingHelper.getBottomNavigationItemSelectedEvent(
            itemPosition, pageData
        )
        if(event != null) {
            snowplowTracker?.track(event)
        }
    }
}
