/*
 * Shows notification topics as a list of toggle rows, with top-level topics drawn as category rows
 * and their child topics as indented channel rows beneath them. setData asks the CleverPush
 * library for the available topics, orders them and turns them into NotificationItem objects,
 * reports each topic's state to the presenter, then swaps the list and styles in on the UI
 * handler. Binding styles each title by subscription state and wires its switch to the shared
 * listener, tagged with the row's model. refreshItemAt takes a position and a checked state,
 * updates that row's model and rebinds it. No row is bound before setData has posted its result,
 * because the count is zero while data is null.
 */
package de.fenrevia.funke_newsapp.presentation.page.notification;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cleverpush.ChannelTopic;
import com.cleverpush.CleverPush;
import com.cleverpush.listener.ChannelTopicsListener;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationChannelCategory;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem;
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.funke_newsapp.push.model.NotificationChannel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;
import de.fenrevia.funke_newsapp.util.SwitchCompatUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; a row is
     * a category exactly when its item holds a notificationChannelCategory.
     */
    private static final int NOTIFICATION_CATEGORY = 0;
    private static final int NOTIFICATION = 1;

    /**
     * A Handler built without a looper uses the looper of the thread that creates the adapter, so
     * setData's posted step runs on that thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Shared by every row's switch; it is detached during binding so setting the checked state
     * from the model does not fire it.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Null until the first setData result is posted; after that it is the view model's own
     * notificationItems list, not a copy, so later changes to that list show up here.
     */
    private List<NotificationItem> data;
    /**
     * Read on every bind for title styles, toggle colours and divider look; it is assigned in the
     * same posted step as data.
     */
    private FirebaseStyleSelectionView selectionViewStyles;
    private float textScaleFactor;
    /**
     * Colour state lists returned by SwitchCompatUtils on one bind and passed back to it on the
     * next, so they are kept across rows.
     */
    private ColorStateList toggleThumbStates;
    private ColorStateList toggleTrackStates;

    public NotificationAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener, Context context) {
        this.onCheckedChangeListener = onCheckedChangeListener;
        getTextSize(context);
    }

    /**
     * Despite its name this sets textScaleFactor from the display width: below 1080 the factor is
     * 24/35, about 0.686, so a width of 720 gives titles styled at roughly 69 percent; 1080 and
     * wider keep factor 1. The factor is later passed to ConfigUtils.setFirebaseItemStyle.
     */
    private void getTextSize(Context context) {
        int displayWidth = LayoutUtils.getDisplayWidth(context);
        Timber.d("DisplayWidth: %s", displayWidth);
        if (displayWidth < 1080) {
            textScaleFactor = 24f / 35f;
        } else {
            textScaleFactor = 1f;
        }
    }

    /**
     * Binds a switch without triggering callbacks: the shared listener is removed, the checked
     * state set from the model, the row's channel or category stored as the tag with its current
     * adapter position, and only then the listener put back. Without the removal, a recycled
     * switch changing state here would report a toggle the user never made.
     */
    private void handleToggle(SwitchCompat toggle, NotificationItem channel, boolean isSubscribed, int position) {
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(isSubscribed);
        // A channel takes precedence; an item with neither model keeps whatever tag the recycled
        // switch held before.
        if (channel.notificationChannel != null) {
            channel.notificationChannel.setPosition(position);
            toggle.setTag(channel.notificationChannel);
        } else if (channel.notificationChannelCategory != null) {
            channel.notificationChannelCategory.setPosition(position);
            toggle.setTag(channel.notificationChannelCategory);
        }
        toggle.setOnCheckedChangeListener(onCheckedChangeListener);

        toggleThumbStates = SwitchCompatUtils.setToggleThumbColorStateList(toggleThumbStates, toggle, selectionViewStyles.entry.selectionIndicatorColor);
        toggleTrackStates = SwitchCompatUtils.setToggleTrackColorStateList(toggleTrackStates, toggle, selectionViewStyles.entry.selectionIndicatorColor);
    }

    @Override
    public int getItemCount() {
        // Zero until setData's posted step assigns data, which keeps RecyclerView from calling the
        // binding methods with a null list.
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).notificationChannelCategory != null
                ? NOTIFICATION_CATEGORY : NOTIFICATION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationItem item = data.get(position);

        // The holder type, not the item, picks the branch; getItemViewType and onCreateViewHolder
        // keep the two in step.
        if (holder instanceof NotificationChannelCategoryViewHolder) {
            NotificationChannelCategoryViewHolder categoryViewHolder = (NotificationChannelCategoryViewHolder) holder;

            categoryViewHolder.switchCompat.setVisibility(View.VISIBLE);

            categoryViewHolder.title.setText(item.notificationChannelCategory.categoryTitle);
            if (item.notificationChannelCategory.isSubscribed()) {
                ConfigUtils.setFirebaseItemStyle(categoryViewHolder.title, selectionViewStyles.entry.selected.title, textScaleFactor);
            } else {
                ConfigUtils.setFirebaseItemStyle(categoryViewHolder.title, selectionViewStyles.entry.normal.title, textScaleFactor);
            }

            // In category rows the top and bottom spacers are set independently, so one row can
            // show both.
            categoryViewHolder.firstItemSpacing.setVisibility(item.shouldShowSpaceOnFirstItem() ? View.VISIBLE : View.GONE);
            categoryViewHolder.lastItemSpacing.setVisibility(item.shouldShowSpaceOnLastItem() ? View.VISIBLE : View.GONE);

            handleToggle(categoryViewHolder.switchCompat, item, item.notificationChannelCategory.isSubscribed(), position);

            categoryViewHolder.itemView.setTag(categoryViewHolder.switchCompat);
        } else if (holder instanceof NotificationChannelViewHolder) {
            NotificationChannelViewHolder channelViewHolder = (NotificationChannelViewHolder) holder;

            String title = item.notificationChannel.channelName;

            channelViewHolder.title.setText(title);
            if (item.notificationChannel.isSubscribed()) {
                ConfigUtils.setFirebaseItemStyle(channelViewHolder.title, selectionViewStyles.entry.selected.title, textScaleFactor);
            } else {
                ConfigUtils.setFirebaseItemStyle(channelViewHolder.title, selectionViewStyles.entry.normal.title, textScaleFactor);
            }

            handleToggle(channelViewHolder.toggle, item, item.notificationChannel.isSubscribed(), position);
            channelViewHolder.itemView.setTag(channelViewHolder.toggle);

            // Channel rows show at most one spacer: both are hidden first, and when an item
            // qualifies for both only the top spacer is shown.
            channelViewHolder.firstItemSpacing.setVisibility(View.GONE);
            channelViewHolder.lastItemSpacing.setVisibility(View.GONE);
            if (item.shouldShowSpaceOnFirstItem()) {
                channelViewHolder.firstItemSpacing.setVisibility(View.VISIBLE);
            } else if (item.shouldShowSpaceOnLastItem()) {
                channelViewHolder.lastItemSpacing.setVisibility(View.VISIBLE);
            }

            // Height is converted from dp and colour parsed from the style on each bind, and the
            // divider is hidden otherwise, so a recycled view does not keep a previous row's
            // divider.
            if (item.shouldShowGroupDivider()) {
                channelViewHolder.lastItemGroupDivider.getLayoutParams().height = LayoutUtils.dpToPx(selectionViewStyles.entry.selectionGroupDivider.height);
                channelViewHolder.lastItemGroupDivider.setBackgroundColor(LayoutUtils.parseColor(selectionViewStyles.entry.selectionGroupDivider.color));
                channelViewHolder.lastItemGroupDivider.setVisibility(View.VISIBLE);
            } else {
                channelViewHolder.lastItemGroupDivider.setVisibility(View.GONE);
            }

            // Child rows carry their category's id as parent, so a non-empty parent id indents the
            // title by 20 dp; the margin is reset to 0 otherwise so recycled views do not keep the
            // indent.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) channelViewHolder.title.getLayoutParams();
            if (item.getParentTopicId() != null && !item.getParentTopicId().isEmpty()) {
                params.leftMargin = LayoutUtils.dpToPx(20);
            } else {
                params.leftMargin = LayoutUtils.dpToPx(0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any code other than NOTIFICATION_CATEGORY falls through to the channel layout.
        if (viewType == NOTIFICATION_CATEGORY) {
            View itemView = inflater.inflate(R.layout.list_item_notification_channel_category, parent, false);
            return new NotificationChannelCategoryViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.list_item_notification_channel, parent, false);
            return new NotificationChannelViewHolder(itemView);
        }
    }

    /**
     * Stores the new state in the row's category or channel model and rebinds that row, which
     * restyles the title and rechecks the switch through handleToggle. A position outside data
     * fails in data.get; a null item or one with neither model is left unchanged.
     */
    void refreshItemAt(int position, boolean isChecked) {

        NotificationItem item = data.get(position);

        if (item != null && item.notificationChannelCategory != null) {
            item.notificationChannelCategory.setSubscribed(isChecked);
            notifyItemChanged(position);

        } else if (item != null && item.notificationChannel != null) {
            item.notificationChannel.setSubscribed(isChecked);

            notifyItemChanged(position);
        }
    }

    /**
     * The result arrives through the listener, so nothing changes in the adapter until ready has
     * run and its posted step has finished; each result replaces the whole list.
     */
    public void setData(final NotificationViewModel notificationViewModel, final NotificationPresenter notificationPresenter) {
        final CleverPush cleverPush = CleverPush.getInstance(App.getApplication());
        cleverPush.getAvailableTopics(new ChannelTopicsListener() {
            @Override
            public void ready(final Set<ChannelTopic> channelTopics) {
                // Items are built into a fresh list; the shown list is replaced on the UI thread.
                final List<NotificationItem> newItems = new ArrayList<>();
                // Subscription is an exact, case-sensitive match of the topic id against this set,
                // while the parent lookup below ignores case.
                Set<String> topics = cleverPush.getSubscriptionTopics();
                // Copying the set fixes one iteration order, which the map and the final list then
                // follow; top-level rows appear in that order.
                final ArrayList<ChannelTopic> topicList = new ArrayList<ChannelTopic>(channelTopics);
                // Top-level topics, each with its child topics
                LinkedHashMap<ChannelTopic, List<ChannelTopic>> topicMap = new LinkedHashMap<>();
                for(ChannelTopic topic : topicList) {
                    if(topic.getParentTopicId() == null || topic.getParentTopicId().isEmpty()) {
                        topicMap.put(topic, new LinkedList<>());
                    }
                }
                // Second pass attaches each child to its parent, found by case-insensitive id. A
                // child whose parent is missing, or is itself a child, has no map entry and is
                // dropped: for topics A, A1 with parent a, and X with parent Z, the list becomes A
                // then A1, and X is left out.
                for(ChannelTopic topic : topicList) {
                    if(topic.getParentTopicId() != null && !topic.getParentTopicId().isEmpty()) {
                        ChannelTopic parentTopic = null;
                        for(ChannelTopic search : topicList) {
                            if(topic.getParentTopicId() != null && search.getId().equalsIgnoreCase(topic.getParentTopicId())) {
                                parentTopic = search;
                                break;
                            }
                        }
                        List<ChannelTopic> parentList = topicMap.get(parentTopic);
                        if(parentList != null) {
                            parentList.add(topic);
                        }
                    }
                }
                // Flattens the map so each category is directly followed by its children, which
                // the categoryId tracking below depends on.
                ArrayList<ChannelTopic> orderedList = new ArrayList<>();
                for(ChannelTopic topic : topicMap.keySet()) {
                    orderedList.add(topic);
                    List<ChannelTopic> children = topicMap.get(topic);
                    if(children != null) {
                        orderedList.addAll(children);
                    }
                }
                // Id of the most recent category, used as parent for the following channels
                String categoryId = null;
                // Top-level topics become category items and record their id; any other topic
                // becomes a channel item whose parent id is that last category id rather than its
                // own parent field. Because children follow their parent these match, except for
                // case: a child listing a as parent still gets A.
                for(ChannelTopic channelTopic : orderedList) {
                    boolean isSubscribed = topics.contains(channelTopic.getId());
                    String parentId = channelTopic.getParentTopicId();
                    NotificationItem item;
                    NotificationChannel notificationChannel = new NotificationChannel(channelTopic.getId(), channelTopic.getName(), false);
                    notificationChannel.setSubscribed(isSubscribed);
                    if(parentId == null || parentId.isEmpty()) {
                        item = new NotificationItem(
                                new NotificationChannelCategory(notificationChannel.id, notificationChannel.channelName, isSubscribed));
                        categoryId = notificationChannel.id;
                    } else {
                        item = new NotificationItem(notificationChannel, categoryId);
                    }
                    newItems.add(item);
                    // Every topic's subscription state is passed to the presenter while building,
                    // before the list is shown.
                    notificationPresenter.setTopicSetting(channelTopic.getId(), isSubscribed);
                }

                // The callback may not run on the main thread, so the list swap and refresh are
                // posted to the UI handler. Data and styles must be assigned before
                // notifyDataSetChanged, since binding reads both.
                NotificationAdapter.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view model's list is refilled in place and then used as data itself,
                        // so adapter and view model share one list.
                        notificationViewModel.notificationItems.clear();
                        notificationViewModel.notificationItems.addAll(newItems);
                        NotificationAdapter.this.data = notificationViewModel.notificationItems;
                        NotificationAdapter.this.selectionViewStyles = notificationViewModel.styleSelectionView;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Holds the channel row views, looked up once when the holder is created and reused on each
     * bind.
     */
    private static class NotificationChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        SwitchCompat toggle;
        Space firstItemSpacing;
        Space lastItemSpacing;
        View lastItemGroupDivider;

        NotificationChannelViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.list_item_notification_channel_title);
            toggle = itemView.findViewById(R.id.list_item_notification_channel_toggle);

            firstItemSpacing = itemView.findViewById(R.id.notification_channel_first_item_spacing);
            lastItemSpacing = itemView.findViewById(R.id.notification_channel_last_item_spacing);
            lastItemGroupDivider = itemView.findViewById(R.id.notification_channel_last_item_group_divider);
        }
    }
    /**
     * Holds the category row views; its switch goes through the same handleToggle wiring as
     * channel rows.
     */
    private static class NotificationChannelCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        Space firstItemSpacing;
        Space lastItemSpacing;
        public SwitchCompat switchCompat;

        public NotificationChannelCategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.notification_channel_category_title);

            firstItemSpacing = itemView.findViewById(R.id.notification_channel_category_first_item_spacing);
            lastItemSpacing = itemView.findViewById(R.id.notification_channel_category_last_item_spacing);
            switchCompat = itemView.findViewById(R.id.list_item_notification_category_toggle);
        }
    }
}
