/*
 * Robolectric tests of what pushes do, each with its own NewsBackend and with the onboarding flags
 * set. Pushes are handed straight to the CleverPush instance as JSON: notificationReceived for
 * arriving pushes and notificationOpened for tapped ones. The activity is driven through the
 * controller that LaunchApp.start returns, so tests can send it to the background or deliver new
 * intents. The tests cover maintenance commands carried in a push URL, an opened push showing its
 * article, and the Für mich inbox with its badge count, opening an item and deleting all.
 * articleUrl reads the URL the shown article web view loaded last.
 */
package de.fenrevia.funke_newsapp

import android.app.Activity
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

@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    private val backend = NewsBackend.start(0)

    @Before
    fun onboardingDone() = onboardingSeen()

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aMaintenanceOnPushShowsTheMaintenanceScreenInTheForegroundAndMaintenanceOffEndsIt() {
        // start returns a controller: get gives the activity, and its lifecycle and newIntent
        // calls are used below.
        val host = LaunchApp.start(null)
        val activity = host.get()
        // The start date is formatted in Berlin time as dd.MM.yyyy_HH:mm, so the maintenance
        // window that starts now reads the same whatever the machine's time zone.
        val berlin = SimpleDateFormat("dd.MM.yyyy_HH:mm", Locale.GERMANY).apply { timeZone = TimeZone.getTimeZone("Europe/Berlin") }
        val cleverPush = CleverPush.getInstance(activity)

        cleverPush.notificationReceived("""{"id":"cmd-1","url":"newsapp://cmd=maintenanceOn&startDate=${berlin.format(Date())}&duration=30"}""")
        host.pause().stop().restart().resume() // the app goes to the background and comes back
        val maintenance = activity.awaitScreen { "Fragment: MaintenanceFragment" in it }
        assertTrue(maintenance, maintenance.contains("Wartungsarbeiten"))

        cleverPush.notificationReceived("""{"id":"cmd-2","url":"newsapp://cmd=maintenanceOff"}""")
        // No pause and resume follow this push, so the off command has to take effect while the
        // activity stays in the foreground.
        val news = activity.awaitScreen { "MaintenanceFragment" !in it }
        assertFalse(news, news.contains("Wartungsarbeiten"))
    }

    @Test
    fun anOpenedPushOpensItsArticle() {
        val host = LaunchApp.start(null)
        val activity = host.get()
        val article = backend.url() + "/edition/nord/article/politik/article103/haushalt-103.html"

        CleverPush.getInstance(activity).notificationOpened("""{"id":"push-3","title":"Stadtrat","text":"Haushalt beschlossen","url":"$article"}""")
        // The article is checked only after this new intent reaches the running activity, not
        // right after the opened push.
        host.newIntent(activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!) // to the running activity (singleTask)

        activity.awaitScreen { "Fragment: UrlFragment" in it }
        // startsWith allows for parameters appended to the article URL.
        assertTrue(activity.articleUrl(), activity.articleUrl().startsWith(article))
    }

    @Test
    fun theInboxListsThePushesWithTheBadgeAndAnArrivingOneOpensATappedOneAndDeleteAllClearsListAndBadge() {
        val host = LaunchApp.start(null)
        val activity = host.get()

        activity.tap("Für mich")
        // Two pushes are listed before any is sent here, so the badge must read 2 and Derbysieg
        // must appear.
        val inbox = activity.awaitScreen { "#tab_badge  \"2\"" in it && "Derbysieg" in it }
        assertTrue(inbox, inbox.contains("#push_inbox_item_title  \"Hafenfest\""))
        // with their times, newest first
        assertTrue(inbox, inbox.indexOf("Hafenfest") < inbox.indexOf("Derbysieg") && "unbekannte Zeit" !in inbox)
        CleverPush.getInstance(activity).notificationReceived(
            """{"id":"push-3","title":"Stadtrat","text":"Haushalt beschlossen","url":"${backend.url()}/edition/nord/article/politik/article103/haushalt-103.html"}"""
        )
        // The arriving push raises the badge to 3 and adds its title to the list.
        activity.awaitScreen { "#tab_badge  \"3\"" in it && "#push_inbox_item_title  \"Stadtrat\"" in it }

        activity.tap("Hafenfest")
        // Tapping the item starts an activity, and that intent is delivered to the running
        // activity as a new intent.
        host.newIntent(shadowOf(activity).nextStartedActivity)
        activity.awaitScreen { "Fragment: UrlFragment" in it }
        assertTrue(activity.articleUrl(), activity.articleUrl().contains("/hafenfest-101.html"))

        activity.onBackPressed()
        // Scrolls the list far down so that the delete-all button is shown before it is tapped.
        activity.shownView("#push_inbox_recycler_view").scrollBy(0, 2000)
        activity.tap("#push_inbox_delete_all_btn")
        // The inbox counts as cleared once the empty text shows and no badge view is left in the
        // dump.
        val cleared = activity.awaitScreen { "Keine Mitteilungen" in it && "#tab_badge" !in it }
        assertFalse(cleared, cleared.contains("Derbysieg"))
    }

    private fun Activity.articleUrl() = shadowOf(shownView("#article_web_view") as WebView).lastLoadedUrl ?: ""
}
