/*
 * Shows push topics as a RecyclerView list of rows with a title, a description and a subscribe
 * switch. setData asks CleverPush for the available topics, turns each into a NotificationItem,
 * and reports each starting state to the presenter. It then swaps the list in on the main thread.
 * While binding, each switch is tagged with its NotificationChannel so that the presenter, as the
 * switch listener, can tell which row changed. The presenter then calls back through refreshItemAt
 * to redraw that row.
 */
package de.fenrevia.funke_newsapp.onboarding.notificationview

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cleverpush.CleverPush

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel
import de.fenrevia.funke_newsapp.push.model.NotificationChannel

internal class NotificationAdapterKt(private val presenter: NotificationPresenterKt) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private
    /**
     * View type for category rows; onCreateViewHolder compares the requested type against this
     * value.
     */
    var NOTIFICATION_CATEGORY = 0
    private val NOTIFICATION = 1
    /**
     * After setData this is the view model's own notificationItems list, not a copy, so later
     * changes to that list show through here.
     */
    private var data: List<NotificationItem> = emptyList()

    /**
     * Does nothing when CleverPush.getInstance returns null. Otherwise the rows are filled in
     * later, inside the topics callback, and not before this method returns.
     */
    fun setData(notificationViewModel: NotificationViewModel, presenter: NotificationPresenterKt) {
        val cleverPush = CleverPush.getInstance(App.getApplication())
        val list: MutableList<NotificationItem> = java.util.ArrayList()
        if (cleverPush != null) {
            cleverPush.getAvailableTopics { topics ->
                notificationViewModel.notificationItems.clear()
                cleverPush.getSubscriptionTopics()
                for (topic in topics) {
                    // A topic starts subscribed unless it is flagged defaultUnchecked; the same
                    // value fills both boolean arguments of the channel below.
                    val isSubscribed: Boolean = !topic.defaultUnchecked
                    val parentTopicId: String? = topic.parentTopicId
                    // Topics without custom data, or without a "description" key in it, get an
                    // empty description.
                    val description: String = if (topic.getCustomData() != null &&
                        topic.getCustomData().get("description") != null
                    ) {
                        topic.getCustomData().get("description").toString()
                    } else {
                        ""
                    }
                    val notificationItem = NotificationItem(
                        NotificationChannel(
                            topic.getId(),
                            topic.getName(),
                            isSubscribed,
                            description,
                            isSubscribed

                        ),
                        parentTopicId

                    )
                    list.add(notificationItem)
                    // Seeds the presenter's topic map with the starting state, so a confirm
                    // without any switch changes still sends these topics.
                    presenter.setTopicSetting(topic.getId(), isSubscribed)
                }
                val looper = Looper.getMainLooper()
                // The list swap and notifyDataSetChanged are posted to the main looper because
                // RecyclerView must be updated on the UI thread, and nothing here fixes which
                // thread runs the topics callback.
                Handler(looper).post {
                    notificationViewModel.notificationItems.clear()
                    notificationViewModel.notificationItems.addAll(list)
                    data = notificationViewModel.notificationItems
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val inflater =
            LayoutInflater.from(parent.context)
        // A viewType equal to NOTIFICATION_CATEGORY (0) inflates the category layout; any other
        // value, such as NOTIFICATION (1), inflates a channel row.
        if (viewType == NOTIFICATION_CATEGORY) {
            val view: View =
                inflater.inflate(R.layout.list_item_notification_channel_category, parent, false)
            holder = NotificationChannelCategoryViewHolder(view)
        } else {
            val view: View =
                inflater.inflate(R.layout.list_item_notification_channel, parent, false)
            holder = NotificationChannelViewHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data: NotificationItem = data.get(position)


        // Only channel rows are bound; a category holder would be left as inflated.
        if (holder is NotificationChannelViewHolder) {
            val notificationChannel: NotificationChannel? = data.notificationChannel
            holder.title.text = (notificationChannel?.channelName)
            holder.description.text = (notificationChannel?.channelDescription)

            handleToggle(
                holder.toggle,
                data,
                notificationChannel != null && notificationChannel.isSubscribed,
                position
            )
            // The background is reset to null for unsubscribed rows so that a recycled view does
            // not keep the highlight from an earlier subscribed item.
            if (notificationChannel != null && notificationChannel.isSubscribed) {
                holder.itemView.background = ContextCompat.getDrawable(
                    holder.itemView.context,
                    R.drawable.white_rounded_background
                )
            } else {
                holder.itemView.background = null
            }
            holder.itemView.tag = holder.toggle
        }
    }

    override fun getItemCount(): Int {

        return data.size
    }


    private fun handleToggle(
        toggle: SwitchCompat,
        data: NotificationItem,
        isSubscribed: Boolean,
        position: Int
    ) {
        // The listener is detached before isChecked is set, so that binding a row does not fire
        // the presenter's onCheckedChanged. That callback would record a change and, outside
        // onboarding, subscribe or unsubscribe the topic.
        toggle.setOnCheckedChangeListener(null)
        toggle.isChecked = isSubscribed
        data.notificationChannel?.let {
            // The presenter reads this position from the tag to ask for refreshItemAt on the same
            // row.
            it.position = position
            toggle.tag = it
        }
        toggle.setOnCheckedChangeListener(presenter)
    }

    /**
     * An index outside the list is ignored. Otherwise notifyItemChanged rebinds the row, and
     * onBindViewHolder redraws the switch and background from the new isSubscribed value.
     */
    fun refreshItemAt(position: Int, isSubscribed: Boolean) {
        val item = data.getOrNull(position)
        if (item == null) {
            return
        }
        item.notificationChannel?.let {
            it.isSubscribed = isSubscribed
        }
        notifyItemChanged(position)
    }



    /**
     * Returns NOTIFICATION for every position, so each row is built as a
     * NotificationChannelViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return NOTIFICATION
    }

    internal class NotificationChannelCategoryViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val topic: TextView = itemView.findViewById(R.id.notificationTopic)
        val toggle: SwitchCompat = itemView.findViewById(R.id.notificationToggle)
    }

    internal class NotificationChannelViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.notificationTitle)
        val description: TextView =
            itemView.findViewById(R.id.notificationDescription)
        val toggle: SwitchCompat = itemView.findViewById(R.id.notificationToggle)
    }
}
