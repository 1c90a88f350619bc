/*
 * Drives the headline widget the way a widget host would, with the app already started. The host
 * view comes from the shadow widget manager, and the list adapter's intent leads to the
 * RemoteViewsService. Its factory is asked for all rows on a worker thread. The row titles are
 * compared with the headlines the backend serves for the start section. The widget's button must
 * open that section, and a tap on the first row, once delivered to MainActivity, must open a
 * UrlFragment loading the served article.
 */
package de.fenrevia.funke_newsapp.widgets.headline

import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsAdapter
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.LaunchApp
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.onboardingSeen
import de.fenrevia.funke_newsapp.presentation.page.article.article.UrlFragment
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.webView
import java.net.URL
import kotlin.concurrent.thread
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HeadlineWidgetTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun afterAStartTheWidgetListsItsSectionsHeadlinesAndATapOpensThatArticle() {
        onboardingSeen()
        // The cast fails at once if the launch does not end in MainActivity; the tap later needs
        // its intent delivered there.
        val activity = LaunchApp.launch(null) as MainActivity
        val app = App.getApplication()

        // the host adds the widget (onUpdate applies its views in a host view), binds the service of the list's
        // adapter intent and asks its factory for the rows off the main thread
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val widget = widgets.getViewFor(widgets.createWidget(HeadlineWidgetProvider::class.java, R.layout.headline_widget_layout))
        val list = widget.findViewById<ListView>(R.id.headlineWidgetListView)
        // The list's adapter is a RemoteViewsAdapter, whose intent names the service class to
        // bind.
        val adapterIntent = (list.adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(adapterIntent.component!!.className) as Class<RemoteViewsService>
        // Builds and creates that service class directly and takes its factory for the adapter
        // intent, as the host would after binding.
        val factory = Robolectric.buildService(service, adapterIntent).create().get().onGetViewFactory(adapterIntent)
        val rows = mutableListOf<View>()
        // idleUntil keeps the main looper running while the thread works, so the factory cannot
        // stall on work it posts there.
        val host = thread {
            factory.onDataSetChanged()
            for (i in 0 until factory.count) {
                // Each row is marked as a collection child before it is applied, as hosts do for
                // list rows, so its fill-in intent is what a click sends.
                rows += factory.getViewAt(i).also { it.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, list)
            }
        }
        idleUntil { !host.isAlive }

        // The section JSON is fetched directly to learn which headlines the backend serves and in
        // what order.
        val section = URL("${backend.url()}/edition/nord/ressort/start?format=json").readText()
        val served = Regex("\"teaserTitle\":\"([^\"]*)\"").findAll(section).map { it.groupValues[1] }.toList()
        val titles = rows.map { it.findViewById<TextView>(R.id.widgetHeadlineTitleTextView).text.toString() }
        // Rows whose titles are not among the served headlines take no part in the comparison.
        val headlines = titles.filter { it in served }
        // At least two headlines must match, and they must be the first ones served, in order. For
        // example, three matching rows must equal the first three served titles.
        assertTrue(titles.toString(), headlines.size > 1)
        assertEquals(titles.toString(), served.take(headlines.size), headlines)

        // "all headlines" opens the app on the configured section
        widget.findViewById<View>(R.id.widgetButton).performClick()
        // The button must start the app with the extra id set to start.
        assertEquals("start", shadowOf(app).nextStartedActivity.getStringExtra("id"))

        // the reader taps the first row: the host sends the list's template with the row's fill-in intent
        list.adapter = object : BaseAdapter() {
            // A plain adapter over the applied rows gives performItemClick real children to click.
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) = rows[position]
        }
        // Measuring and laying out at 480 by 800 creates the child views; without that,
        // getChildAt(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.performItemClick(list.getChildAt(0), 0, 0)
        // Runs the click's posted work so that the started intent is recorded.
        idleMainLooper()
        val opened = shadowOf(app).nextStartedActivity
        // The intent the click started goes to the running MainActivity through onNewIntent
        // instead of starting another activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, opened)
        idleUntil { activity.supportFragmentManager.findFragmentByTag(UrlFragment::class.java.name) != null }
        // Lets the fragment finish loading before its WebView is read.
        LaunchApp.settle(activity)

        val article = activity.supportFragmentManager.findFragmentByTag(UrlFragment::class.java.name)!!
        val loaded = shadowOf(webView(article)).lastLoadedUrl
        // The first shareUrl in the section JSON belongs to the first served headline, so the
        // loaded URL must start with it.
        val servedUrl = Regex("\"shareUrl\":\"([^\"]*)\"").find(section)!!.groupValues[1]
        assertTrue("$loaded / $servedUrl", loaded.startsWith(servedUrl))
    }
}
