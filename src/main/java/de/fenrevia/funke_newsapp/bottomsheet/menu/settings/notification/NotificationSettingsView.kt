/*
 * Shows the available push topics as a list of switches and changes topic subscriptions when the
 * user flips one. On construction the view inflates its layout. When hosted in a FragmentActivity,
 * it builds one row per topic, marked subscribed if the push SDK's current subscription set holds
 * the topic id. The inner adapter tags each switch with its NotificationChannel and routes changes
 * back to onCheckedChanged, which updates the subscription through PushUtils and then the row's
 * stored state. Without push permission a banner appears whose action asks for permission,
 * subscribes to all topics and runs initialize again.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.notification

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cleverpush.CleverPush

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationChannelCategory
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem
import de.fenrevia.funke_newsapp.extensions.activity
import de.fenrevia.funke_newsapp.extensions.dpToPx
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.push.PushController
import de.fenrevia.funke_newsapp.push.model.NotificationChannel
import de.fenrevia.funke_newsapp.util.PushUtils

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationSettingsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener {

    /**
     * These lazy lookups only work once the layout is inflated in init; the first access happens
     * inside initialize, after inflation.
     */
    private val titleTextView: TextView by lazy { findViewById(R.id.notification_settings_title) }
    val pushesDisabledLayout: ViewGroup by lazy { findViewById(R.id.pushes_disabled_layout) }
    private val pushesDisabledActionContainer: ViewGroup by lazy {
        pushesDisabledLayout.findViewById(R.id.pushes_disabled_action_container)
    }
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.notification_settings_recycler_view) }
    /**
     * Must be assigned by setupRecyclerView before onCheckedChanged or the topic callback touches
     * it.
     */
    lateinit var adapter: NotificationAdapter
    private val compositeDisposable = CompositeDisposable()

    init {
        // Attaching to this FrameLayout makes the inflated views its children, which the
        // findViewById lookups above depend on.
        LayoutInflater.from(context).inflate(R.layout.notification_sheet_settings_layout, this, true)
        initialize()
    }

    /**
     * Can run more than once, as it does from the permission callback; each run builds a new
     * adapter, reloads topics and replaces the banner click listener.
     */
    fun initialize() {
        if (context is FragmentActivity) {
            setupRecyclerView()
            loadNotificationChannels()
        }

        // While the permission banner is visible the list gets no top margin; when the banner is
        // hidden it gets 60 dp.
        if (!PushController.pushPermissionIsGranted()) {
            pushesDisabledLayout.setVisibility(View.VISIBLE)

            // reset the margin
            val layoutParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 0
            // Assigning layoutParams back requests a new layout; changing the margin on the object
            // alone would not.
            recyclerView.layoutParams = layoutParams
        } else {
            pushesDisabledLayout.setVisibility(View.GONE)

            // set the margin
            val layoutParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 60.dpToPx
            recyclerView.layoutParams = layoutParams
        }

        pushesDisabledActionContainer.setOnClickListener {
            (context.activity as? MainActivity)?.requestPermission {
                if (PushController.pushPermissionIsGranted()) {
                    // Once subscribing completes, initialize runs again so the banner, margin and
                    // switch states reflect the new state.
                    PushController.subscribeToAllTopics {
                        pushesDisabledLayout.setVisibility(GONE)
                        initialize()
                    }
                }
            }
        }
    }

    // Set up the RecyclerView
    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Passing this view as the listener sends every switch change to onCheckedChanged.
        adapter = NotificationAdapter(this) // Pass the checked-change listener
        recyclerView.adapter = adapter
    }

    // Builds one item per available topic and shows them on the main thread
    private fun loadNotificationChannels() {
        val cleverPush = CleverPush.getInstance(App.getApplication().applicationContext)
        val allCategories = mutableListOf<NotificationItem>()
        // Each topic becomes a channel with its id, name, a false flag, the "description" entry of
        // its custom data and a subscribed flag; for example, subscriptions {"a"} and topics a and
        // b give a switched-on row a and a switched-off row b.
        PushUtils.getAvailableTopics(){ topics ->
            val subscriptions: Set<String> = cleverPush.getSubscriptionTopics()
            for (topic in topics) {
                (allCategories as MutableList<NotificationItem>).add(
                    NotificationItem(
                        NotificationChannel(
                            topic.getId(),
                            topic.getName(),
                            false,
                            (topic.getCustomData().getOrDefault("description", "") ?: "").toString(),
                            subscriptions.contains(
                                topic.getId()
                            )
                        ), "allgemeine"
                    )
                )
            }

            // The topic callback may run off the main thread, so the list goes to the adapter in a
            // main-thread coroutine tied to the process lifecycle rather than to this view.
            ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
                adapter.setData(allCategories)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The tag set in configureToggle decides whether one topic or a whole category changes.
        val tag = buttonView.tag
        if (tag is NotificationChannel) {
            val notificationChannel = tag
            val channel: String = notificationChannel.id
            toggleSubscription(channel, isChecked)
            // The stored position lets the adapter update the model flag and rebind that row,
            // which reapplies the switch state with the listener detached.
            adapter.refreshItemAt(notificationChannel.position, isChecked)
        } else if (tag is NotificationChannelCategory) {
            val notificationChannelCategory = tag
            val channelCategoryId: String = notificationChannelCategory.id
            updateAllTopicsInCategory(channelCategoryId, isChecked)
            adapter.refreshItemAt(notificationChannelCategory.position, isChecked)
            // Rows whose parent id matches the category follow the category switch.
            adapter.refreshAllItemsWithParentId(channelCategoryId, isChecked)
        }
    }

    private fun updateAllTopicsInCategory(categoryId: String, isSubscribed: Boolean) {
        CleverPush.getInstance(App.getApplication().applicationContext)
        // Every topic the fetch returns is subscribed or unsubscribed, according to isSubscribed.
        PushUtils.getAvailableTopics(){ topics ->
            for (topic in topics) {
                if (isSubscribed) {
                    PushUtils.subscribeToTopic(topic.id)
                } else {
                    PushUtils.unsubscribeFromTopic(topic.id)
                }
            }
        }
    }

    private fun toggleSubscription(topicId: String, isSubscribed: Boolean) {
        if (isSubscribed) {
            PushUtils.subscribeToTopic(topicId)
        } else {
            PushUtils.unsubscribeFromTopic(topicId)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases anything held in compositeDisposable once the view leaves the window.
        compositeDisposable.dispose()
    }

    inner class NotificationAdapter(
        private val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Replaced wholesale by setData; refreshItemAt and refreshAllItemsWithParentId change the
         * channels inside it in place.
         */
        private var data: List<NotificationItem> = emptyList()

        fun setData(newData: List<NotificationItem>) {
            this.data = newData
            notifyDataSetChanged()
        }

        fun refreshItemAt(position: Int, isSubscribed: Boolean) {
            // A stale or out-of-range position is ignored instead of throwing.
            val notificationItem = data.getOrNull(position) ?: return
            if(notificationItem.notificationChannel != null) {
                notificationItem.notificationChannel.isSubscribed = isSubscribed
            }
            notifyItemChanged(position)
        }

        fun refreshAllItemsWithParentId(parentId: String, isSubscribed: Boolean) {
            // Scans the whole list; with parent "x" at rows 1 and 3, only rows 1 and 3 are updated
            // and rebound, and rows without a channel are skipped.
            data.forEachIndexed { index, notificationItem ->
                if (notificationItem.parentTopicId == parentId) {
                    if (notificationItem.notificationChannel != null) {
                        notificationItem.notificationChannel.isSubscribed = isSubscribed
                        notifyItemChanged(index)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                VIEW_TYPE_CATEGORY -> CategoryViewHolder(inflater.inflate(R.layout.notification_sheet_category_item, parent, false))
                else -> NotificationViewHolder(inflater.inflate(R.layout.notification_sheet_notification_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A NotificationViewHolder row requires a non-null channel because of the non-null
            // assertion below.
            val item = data[position]
            when (holder) {
                is NotificationViewHolder -> {
                    val channel = item.notificationChannel!!
                    holder.titleTextView.text = channel.channelName
                    if (channel.channelDescription.isNullOrEmpty()) {
                        holder.descriptionTextView.visibility = View.GONE
                    } else {
                        holder.descriptionTextView.visibility = View.VISIBLE
                        holder.descriptionTextView.text = channel.channelDescription
                    }
                    configureToggle(holder.toggleSwitch, item, channel.isSubscribed, position)
                }
            }
        }

        override fun getItemCount(): Int = data.size

        override fun getItemViewType(position: Int): Int {
            // Every position reports the notification type, so onCreateViewHolder builds
            // NotificationViewHolder rows.
            return VIEW_TYPE_NOTIFICATION
        }

        inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val categoryNameTextView: TextView = itemView.findViewById(R.id.categoryNameTextView)
        }

        inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleTextView: TextView = itemView.findViewById(R.id.notificationTitle)
            val descriptionTextView: TextView = itemView.findViewById(R.id.notificationDescription)
            val toggleSwitch: SwitchCompat = itemView.findViewById(R.id.notificationToggle)
        }

        private fun configureToggle(toggleSwitch: SwitchCompat, item: NotificationItem, isSubscribed: Boolean, position: Int) {
            // Rows are recycled, so the old listener would otherwise fire when isChecked is set,
            // carrying the previous row's tag.
            toggleSwitch.setOnCheckedChangeListener(null) // Avoid triggering listener when setting state
            toggleSwitch.isChecked = isSubscribed
            item.notificationChannel?.let {
                // The position is rewritten on each bind so it follows the row after recycling;
                // onCheckedChanged reads it back from the tag.
                it.position = position // Store the position
                toggleSwitch.tag = it  // Store the channel to handle changes
            }
            toggleSwitch.setOnCheckedChangeListener(onCheckedChangeListener)
        }
    }

    companion object {
        private const val VIEW_TYPE_CATEGORY = 0
        private const val VIEW_TYPE_NOTIFICATION = 1
        private const val CATEGORY_ID_GENERAL = "allgemeine"
    }
}
