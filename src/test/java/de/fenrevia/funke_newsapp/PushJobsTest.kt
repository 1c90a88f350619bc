package de.fenrevia.funke_newsapp

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.cleverpush.CleverPush
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    private val backend = NewsBackend.start(0)

    @Before
    fun onboardingDone() {
        val preferences = App.getComponent().dataModule.sharedPreferencesModule
        preferences.putBooleanSynchronously("ONBOARDING_SEEN", true)
        preferences.putBooleanSynchronously("UPDATE_ONBOARDING_SEEN", true)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aMaintenanceOnPushShowsTheMaintenanceScreenInTheForegroundAndMaintenanceOffEndsIt() {
        val activity = LaunchApp.launch(null)
        val berlin = SimpleDateFormat("dd.MM.yyyy_HH:mm", Locale.GERMANY).apply { timeZone = TimeZone.getTimeZone("Europe/Berlin") }
        val cleverPush = CleverPush.getInstance(activity)

        cleverPush.notificationReceived("""{"id":"cmd-1","url":"newsapp://cmd=maintenanceOn&startDate=${berlin.format(Date())}&duration=30"}""")
        activity.toBackgroundAndBack()
        val maintenance = activity.awaitScreen { "Fragment: MaintenanceFragment" in it }
        assertTrue(maintenance, maintenance.contains("Wartungsarbeiten"))

        cleverPush.notificationReceived("""{"id":"cmd-2","url":"newsapp://cmd=maintenanceOff"}""")
        val news = activity.awaitScreen { "MaintenanceFragment" !in it }
        assertFalse(news, news.contains("Wartungsarbeiten"))
    }

    @Test
    fun anOpenedPushOpensItsArticle() {
        val activity = LaunchApp.launch(null)
        val article = backend.url() + "/edition/nord/article/politik/article103/haushalt-103.html"

        CleverPush.getInstance(activity).notificationOpened("""{"id":"push-3","title":"Stadtrat","text":"Haushalt beschlossen","url":"$article"}""")
        activity.receive(activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!)

        activity.awaitScreen { "Fragment: UrlFragment" in it }
        assertTrue(activity.articleUrl(), activity.articleUrl().startsWith(article))
    }

    @Test
    fun theInboxListsThePushesWithTheBadgeAndAnArrivingOneOpensATappedOneAndDeleteAllClearsListAndBadge() {
        val activity = LaunchApp.launch(null)

        activity.tap("Für mich")
        val inbox = activity.awaitScreen { "#tab_badge  \"2\"" in it && "Derbysieg" in it }
        assertTrue(inbox, inbox.contains("#push_inbox_item_title  \"Hafenfest\""))
        CleverPush.getInstance(activity).notificationReceived(
            """{"id":"push-3","title":"Stadtrat","text":"Haushalt beschlossen","url":"${backend.url()}/edition/nord/article/politik/article103/haushalt-103.html"}"""
        )
        activity.awaitScreen { "#tab_badge  \"3\"" in it && "#push_inbox_item_title  \"Stadtrat\"" in it }

        activity.tap("Hafenfest")
        activity.receive(shadowOf(activity).nextStartedActivity)
        activity.awaitScreen { "Fragment: UrlFragment" in it }
        assertTrue(activity.articleUrl(), activity.articleUrl().contains("/hafenfest-101.html"))

        activity.onBackPressed()
        activity.shownView("#push_inbox_recycler_view").scrollBy(0, 2000)
        activity.tap("#push_inbox_delete_all_btn")
        val cleared = activity.awaitScreen { "Keine Mitteilungen" in it && "#tab_badge" !in it }
        assertFalse(cleared, cleared.contains("Derbysieg"))
    }

    private fun Activity.articleUrl() = shadowOf(shownView("#article_web_view") as WebView).lastLoadedUrl ?: ""

    /** The host's part when the app goes to the background and comes back to the foreground. */
    private fun Activity.toBackgroundAndBack() {
        host().pause().stop().restart().resume()
    }

    /** The host's part for an intent to the running launcher activity (launch mode singleTask). */
    private fun Activity.receive(intent: Intent) {
        host().newIntent(intent)
    }

    /** Robolectric's controller of the activity that LaunchApp started, which drives its lifecycle as Android would. */
    private fun Activity.host(): ActivityController<*> = ReflectionHelpers.getField(shadowOf(this), "controller")
}
