package de.fenrevia.funke_newsapp.widgets.headline

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import newsbackend.NewsBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class HeadlineWidgetTest {

    @Test
    fun theWidgetShowsItsTitleAndListsTheHeadlinesOfItsSection() {
        val backend = NewsBackend.start(0)
        val app = App.getApplication()
        val dataModule = App.getComponent().dataModule
        // what the app holds once started: the fetched config, the chosen edition and its structure
        val config = dataModule.firebaseRepository.getFirebaseDataHolder().test()
        idleUntil { config.valueCount() == 1 }
        App.setFirebaseDataHolder(config.values()[0])
        val edition = config.values()[0].config.localEditions.first { it.isDefault }
        dataModule.sharedPreferencesModule.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", edition.id)
        ConfigurationManager.getInstance().currentLocalEdition = edition
        val structure = dataModule.structureUseCase.fetchStructure(DataSourceStrategy.CLOUD_ONLY).test()
        idleUntil { structure.valueCount() == 1 }

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = widgets.getViewFor(widgets.createWidget(HeadlineWidgetProvider::class.java, R.layout.headline_widget_layout))
        assertEquals("Schlagzeilen", widget.findViewById<TextView>(R.id.headlineWidgetText).text.toString())

        // the launcher asks the list's factory off the main thread, while the main thread runs on
        val factory = Robolectric.buildService(HeadlineWidgetService::class.java).create().get().onGetViewFactory(Intent())
        val titles = mutableListOf<String>()
        val launcher = thread {
            factory.onDataSetChanged()
            for (i in 0 until factory.count) {
                val item = factory.getViewAt(i).apply(app, FrameLayout(app))
                titles += item.findViewById<TextView>(R.id.widgetHeadlineTitleTextView).text.toString()
            }
        }
        idleUntil { !launcher.isAlive }
        backend.stop()

        assertTrue(titles.toString(), titles.containsAll(listOf("Hafenfest lockt Tausende an die Kaje", "Derbysieg in letzter Minute")))
    }
}
