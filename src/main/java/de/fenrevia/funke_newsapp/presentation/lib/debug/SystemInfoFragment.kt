/*
 * Builds a debug list of key/value rows when the view is created: a "Cookies" row, the exported
 * cookie entries and an in-app purchase row, all written into one map that backs the RecyclerView
 * adapter. The adapter finds each row's entry by its position in the map's key order, so insertion
 * order sets the row order. Each row uses the platform two-line list item, with the key on top in
 * black and the value below in gray. Tapping a row copies its value to the clipboard, labelled
 * with its key.
 */
package de.fenrevia.funke_newsapp.presentation.lib.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.billing.BillingHelper
import de.fenrevia.funke_newsapp.util.CookieHelper

class SystemInfoFragment : Fragment(R.layout.fragment_system_info) {
    private lateinit var logMessagesAdapter: LogMessagesAdapter
    private lateinit var logRecyclerView: RecyclerView
    /**
     * Kept between view creations, so a rebuilt view overwrites entries with the same key instead
     * of adding duplicates; mutableMapOf keeps insertion order, which the adapter relies on.
     */
    private var dataMap = mutableMapOf<String, String>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logRecyclerView = view.findViewById(R.id.logRecyclerView)
        logRecyclerView.layoutManager = LinearLayoutManager(context)

        val cookies = CookieHelper.getInstance()?.exportCookies()
        // The empty value makes this a heading row above the cookie rows; a cookie whose key is
        // "Cookies" would overwrite it.
        dataMap["Cookies"] = ""
        cookies?.let {
            it.entries.forEach { entry ->
                dataMap[entry.key] = entry.value
            }
        }

        // The lambda's assignment yields Unit, which is non-null, so the "-" fallback runs only
        // when getIapData returns null.
        BillingHelper.getIapData()?.let {
            dataMap["In-App Purchase Data"] = it
        } ?: run {
            dataMap["In-App Purchase Data"] = "-"
        }

        logMessagesAdapter = LogMessagesAdapter(dataMap)
        logRecyclerView.adapter = logMessagesAdapter
    }

    class LogMessagesAdapter(
        private val dataMap: Map<String, String>,
    ) : RecyclerView.Adapter<LogMessagesAdapter.DataViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            return DataViewHolder(view)
        }

        override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
            // elementAt walks the key set from the start on every bind, so position n costs n
            // steps.
            val key = dataMap.keys.elementAt(position)
            val value = dataMap[key]
            holder.keyTextView.text = key
            holder.valueTextView.text = value

            holder.keyTextView.setTextColor(Color.BLACK)
            holder.valueTextView.setTextColor(Color.GRAY)

            holder.itemView.setOnClickListener {
                val context = holder.itemView.context
                // The map lookup is nullable even for a key taken from the map, so orEmpty gives
                // the clip a non-null string.
                copyToClipboard(context, key, value.orEmpty())
            }
        }

        override fun getItemCount(): Int {
            return dataMap.size
        }

        private fun copyToClipboard(context: Context, key: String, value: String) {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(key, value)
            clipboardManager.setPrimaryClip(clip)
        }

        class DataViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val keyTextView: TextView = view.findViewById(android.R.id.text1)
            val valueTextView: TextView = view.findViewById(android.R.id.text2)
        }
    }
}
