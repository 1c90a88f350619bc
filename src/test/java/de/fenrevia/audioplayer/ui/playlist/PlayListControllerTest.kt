/*
 * Checks that PlayListController shows each play item as a row of title and subtitle, both
 * normally and with drag mode on. An Epoxy RecyclerView in a Robolectric activity gets the
 * controller. After each property change the main looper is idled before rows reads the title and
 * subtitle views of every attached child.
 */
package de.fenrevia.audioplayer.ui.playlist

import android.app.Activity
import android.os.Looper
import android.widget.TextView

import com.airbnb.epoxy.EpoxyRecyclerView

import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.models.PlayItem

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayListControllerTest {

    @Test
    fun listsItsItemsInBothModes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recyclerView = EpoxyRecyclerView(activity)
        activity.setContentView(recyclerView)
        val controller = PlayListController(object : PlayListControllerView {
            override fun itemSwipedToBeRemoved(item: PlayListModel) {}
        }, recyclerView, activity)
        recyclerView.setController(controller)

        controller.playItems = listOf(
            PlayListModel(PlayItem("a1", "https://audio.invalid/1.mp3", "Erste Folge", "Podcast A", 0, null, "", null), 0),
            PlayListModel(PlayItem("a2", "https://audio.invalid/2.mp3", "Zweite Folge", null, 0, null, "", null), 1)
        )
        // Idling runs the work posted to the main looper, so the rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The second item's null subtitle is expected as empty text, which leaves that row ending
        // in the bar.
        assertEquals(listOf("Erste Folge|Podcast A", "Zweite Folge|"), rows(recyclerView))

        controller.isDragModeActive = true
        shadowOf(Looper.getMainLooper()).idle()
        // Drag mode must not change what each row shows.
        assertEquals(listOf("Erste Folge|Podcast A", "Zweite Folge|"), rows(recyclerView))
    }

    private fun rows(recyclerView: EpoxyRecyclerView): List<String> = (0 until recyclerView.childCount).map {
        val row = recyclerView.getChildAt(it)
        row.findViewById<TextView>(R.id.listItemTitle).text.toString() + "|" +
            row.findViewById<TextView>(R.id.listItemSubtitle).text
    }
}
