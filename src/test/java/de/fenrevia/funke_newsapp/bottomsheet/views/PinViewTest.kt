package de.fenrevia.funke_newsapp.bottomsheet.views

import android.widget.Button
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.ScreenHostActivity
import de.fenrevia.funke_newsapp.bottomsheet.menu.BottomSheetMenuAdapter
import de.fenrevia.funke_newsapp.bottomsheet.menu.MenuItem
import de.fenrevia.funke_newsapp.bottomsheet.menu.MenuItemType
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib.logoverview.LogOverviewFragment
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.tool.ToolHandler

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PinViewTest {

    @Test
    fun tenTapsAndTheLogsPinOpenTheBridgeLogOfThePages() {
        val activity = Robolectric.buildActivity(ScreenHostActivity::class.java).setup().get()
        ToolHandler {}.postMessage("""{"action":"log","level":"warn","msg":"Teaser ohne Bild"}""")
        idleMainLooper()
        val menu = BottomSheetMenuAdapter(listOf(MenuItem(id = "version_pin", type = MenuItemType.VERSION_PIN)), {}, {})
        val pinView = menu.onCreateViewHolder(RecyclerView(activity), menu.getItemViewType(0)).itemView as PinView

        repeat(10) { pinView.performClick() }
        val pinAlert = ShadowAlertDialog.getLatestAlertDialog()
        val input = pinAlert.findViewById<EditText>(R.id.pin_alert_input)
        input.setText("1234")
        pinAlert.findViewById<Button>(R.id.pin_alert_button).performClick()
        assertNotNull(input.error)
        assertTrue(pinAlert.isShowing)

        input.setText("logs")
        pinAlert.findViewById<Button>(R.id.pin_alert_button).performClick()
        idleMainLooper()

        val logOverview = activity.getTopFragment() as LogOverviewFragment
        // the user status line comes first, then the page's message
        assertEquals(2, logOverview.requireView().findViewById<RecyclerView>(R.id.logRecyclerView).adapter!!.itemCount)
    }
}
