package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.search

import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.ScreenHostActivity
import de.fenrevia.funke_newsapp.util.bottomsheet.SearchHelper

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchViewTest {

    @Test
    fun submittedTermsAreSearchedAndKeptNewestFirstWithoutRepeats() {
        val activity = Robolectric.buildActivity(ScreenHostActivity::class.java).setup().get()
        val searched = mutableListOf<String>()
        val searchView = SearchView(activity).apply { initialize({ searched += it }, {}) }
        val field = searchView.findViewById<EditText>(R.id.search_edit_text)

        for (term in listOf("hafen", "stadtrat", "   ", "hafen")) {
            field.setText(term)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }

        assertEquals(listOf("hafen", "stadtrat", "hafen"), searched)
        assertEquals(listOf("hafen", "stadtrat"), SearchHelper.searchHistory)
        assertEquals(2, searchView.findViewById<RecyclerView>(R.id.rv_search_history).adapter!!.itemCount)
    }
}
