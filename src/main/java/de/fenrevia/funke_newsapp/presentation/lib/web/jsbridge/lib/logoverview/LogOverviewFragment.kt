/*
 * A fragment that shows ToolHandler's log messages in a RecyclerView, one two-line row per message
 * with the level on top and the text below. A clear button empties the messages in ToolHandler and
 * then builds the list again.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib.logoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.tool.ToolHandler
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.tool.ToolHandlerModels

/**
 * Debug screen listing the messages that web pages logged through the tool bridge.
 */
class LogOverviewFragment : Fragment(R.layout.fragment_log_overview) {
    private lateinit var logRecyclerView: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logRecyclerView = view.findViewById(R.id.logRecyclerView)
        logRecyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter keeps the list it is given and is never notified of changes, so the rows
        // reflect the messages as they were when the view was created.
        logRecyclerView.adapter = LogMessagesAdapter(ToolHandler.getLogMessages())

        view.findViewById<Button>(R.id.clearMessagesButton).setOnClickListener {
            ToolHandler.clearMessages()
            // After clearing, a new adapter is built from what getLogMessages returns now, instead
            // of updating the old adapter.
            logRecyclerView.adapter = LogMessagesAdapter(ToolHandler.getLogMessages())
        }
    }

    class LogMessagesAdapter(
        private val messages: List<ToolHandlerModels.TLogMessage>
    ) : RecyclerView.Adapter<LogMessagesAdapter.MessageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            // The platform's two-line row layout provides the two TextViews, with the ids text1
            // and text2, that the holder looks up.
            val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            return MessageViewHolder(view)
        }

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            // Each position fills both lines from the same message: level on the first line, text
            // on the second.
            holder.levelTextView.text = messages[position].level
            holder.messageTextView.text = messages[position].msg
        }

        override fun getItemCount(): Int = messages.size

        class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val levelTextView: TextView = view.findViewById(android.R.id.text1)
            val messageTextView: TextView = view.findViewById(android.R.id.text2)
        }
    }
}
