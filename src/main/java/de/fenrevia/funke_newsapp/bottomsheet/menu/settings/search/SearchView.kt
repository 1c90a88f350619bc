/*
 * Combines a search field, a cancel label and a list of past searches in one inflated layout. The
 * history list is built in init from SearchHelper, but the field and cancel label only react after
 * initialize supplies onSearch and onBack. A non-blank submit saves the term through SearchHelper,
 * reloads the list from that store and then runs onSearch. Tapping a past term puts it back into
 * the field.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.search

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.fadeOut
import de.fenrevia.funke_newsapp.presentation.lib.ui.CustomSearchView
import de.fenrevia.funke_newsapp.util.bottomsheet.SearchHelper

class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val searchView: CustomSearchView
    private val cancelSearch: TextView
    private val recyclerView: RecyclerView

    init {
        LayoutInflater.from(context).inflate(R.layout.search_area, this, true)

        searchView = findViewById(R.id.search_view)
        cancelSearch = findViewById(R.id.tv_search_cancel)
        recyclerView = findViewById(R.id.rv_search_history)

        setupSearchHistoryRecyclerView()
    }

    fun initialize(
        onSearch: (String) -> Unit,
        onBack: () -> Unit
    ) {
        // Fades this whole view out before handing control back through onBack.
        cancelSearch.setOnClickListener {
            this.fadeOut()
            onBack()
        }

        setupSearchView(onSearch)
    }

    private fun setupSearchView(
        onSearch: (String) -> Unit
    ) {
        searchView.queryHint = "Suchbegriff eingeben"
        searchView.setOnQueryTextListener(object : CustomSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Blank or whitespace-only queries are neither saved nor searched, yet true is
                // still returned, so the submit counts as handled.
                if (query.isNotBlank()) {
                    SearchHelper.saveSearchTerm(query)
                    // The list is refreshed before onSearch, so the new term is already listed
                    // when the search runs.
                    updateSearchHistoryAdapter()
                    onSearch(query)
                }
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return true
            }

            override fun onFocusChanged(isFocused: Boolean) {}
        })
    }

    private fun setupSearchHistoryRecyclerView() {
        // The adapter starts from the current SearchHelper history. A tapped term goes back into
        // the field with true as the second argument of setQuery.
        val adapter = SearchHistoryAdapter(SearchHelper.searchHistory) { searchTerm ->
            searchView.setQuery(searchTerm, true)
        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }

    /**
     * The safe cast makes this do nothing if the list has no SearchHistoryAdapter. The history is
     * read again from SearchHelper on each call.
     */
    fun updateSearchHistoryAdapter() {
        (recyclerView.adapter as? SearchHistoryAdapter)?.updateData(SearchHelper.searchHistory)
    }
}
