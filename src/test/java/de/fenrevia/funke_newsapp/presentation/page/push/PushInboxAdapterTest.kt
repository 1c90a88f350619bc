package de.fenrevia.funke_newsapp.presentation.page.push

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // App itself is still out of the build
class PushInboxAdapterTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun listsTheInboxRowsAndPassesOnTheirClicks() {
        val clicks = mutableListOf<String>()
        val adapter = PushInboxAdapter(object : PushInboxAdapter.ItemClickListener {
            override fun onPushItemClicked(pushItem: PushModel.PushInboxItem?) {
                clicks += pushItem!!.id
            }

            override fun onDeleteAll() {
                clicks += "deleteAll"
            }
        })
        val item = PushModel.PushInboxItem("n1", "vor 5 Minuten", "Rathaus öffnet wieder", null, null, "https://example.org/a", null)
        adapter.setItems(arrayListOf(PushModel.Header, item, PushModel.DeleteAllButton))
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 1600)
        }

        assertEquals(3, list.childCount)
        assertEquals(context.getString(R.string.push_inbox_title_default),
            list.getChildAt(0).findViewById<TextView>(R.id.list_item_notification_channel_title).text.toString())
        val row = list.getChildAt(1)
        assertEquals("vor 5 Minuten", row.findViewById<TextView>(R.id.push_inbox_item_text_time).text.toString())
        assertEquals("Rathaus öffnet wieder", row.findViewById<TextView>(R.id.push_inbox_item_title).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.push_inbox_item_image_thumbnail).visibility)

        row.performClick()
        list.getChildAt(2).findViewById<View>(R.id.push_inbox_delete_all_btn).performClick()
        assertEquals(listOf("n1", "deleteAll"), clicks)
    }
}
