/*
 * Shows saved search terms as rows inflated from last_search_item_layout and passes a tapped term
 * to onItemClick. The owner swaps in a new list through updateData, which redraws every row.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R

class SearchHistoryAdapter(
    private var searchItems: List<String>,
    private val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.last_search_item_layout, parent, false)
        return SearchHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchHistoryViewHolder, position: Int) {
        val searchTerm = searchItems[position]
        holder.bind(searchTerm)
    }

    override fun getItemCount(): Int = searchItems.size

    /**
     * Replaces the whole list reference instead of merging, so callers pass the full history.
     * notifyDataSetChanged redraws all rows because no per-item diff is computed.
     */
    fun updateData(newItems: List<String>) {
        searchItems = newItems
        notifyDataSetChanged()
    }

    inner class SearchHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val searchTermTextView: TextView = itemView.findViewById(R.id.tv_search_history_term)

        fun bind(searchTerm: String) {
            searchTermTextView.text = searchTerm
            // The listener is set again on every bind because holders are recycled. It captures
            // this row's term, so a reused row never reports its earlier term.
            itemView.setOnClickListener {
                onItemClick(searchTerm)
            }
        }
    }
}
