/*
 * Shows the tracking consent list in a RecyclerView as one flat list mixing section headers and
 * switch rows. Each TrackingCellItem becomes a toggle row and every other element a header. The
 * owner passes in one checked-change listener that all toggles share, and setData swaps the list
 * and redraws everything. On bind, each switch is tagged with its tracking system id so the shared
 * listener can tell which system changed. Both row kinds take their text styles from the app-wide
 * style data held by App.
 */
package de.fenrevia.funke_newsapp.presentation.page.tracking;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSection;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSystem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleItem;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import java.util.List;

public class TrackingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every toggle change; rows are told apart by the id stored in the switch's tag, so
     * the listener needs no adapter position.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    /**
     * Holds TrackingSection and TrackingCellItem elements in display order; it stays null until
     * setData, so setData has to run before the RecyclerView asks for the item count.
     */
    private List<Object> data;

    private final int TYPE_HEADER = 1;
    private final int TYPE_ITEM = 2;

    private ColorStateList toggleTrackStates;
    private ColorStateList toggleThumbStates;

    public TrackingAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Binds a recycled switch to its row. The listener is removed first because setChecked on a
     * reused view would otherwise fire the shared listener with the previous row's tag and write
     * that state back as if the user changed it; it is reattached only once tag and checked state
     * match the new row.
     */
    private void handleToggle(SwitchCompat toggle, TrackingCellItem cellItem) {

        toggle.setOnCheckedChangeListener(null);

        toggle.setChecked(cellItem.getTrackingSystem().isSelected());
        toggle.setTag(cellItem.getTrackingSystem().getId());
        toggle.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only TrackingCellItem gets the item type; anything else, of whatever class, is laid out
        // with a header holder.
        return data.get(position) instanceof TrackingCellItem ? TYPE_ITEM : TYPE_HEADER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = data.get(position);

        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        FirebaseStyle firebaseStyle = firebaseDataHolder.style;

        if (item instanceof TrackingCellItem) {
            TrackingChannelViewHolder vh = (TrackingChannelViewHolder) holder;
            final TrackingCellItem trackingCellItem = (TrackingCellItem) item;
            final TrackingSystem trackingSystem = trackingCellItem.getTrackingSystem();
            vh.title.setText(trackingSystem.getName());
            handleToggle(vh.toggle, trackingCellItem);
            // Set on every bind, so a switch reused from another row is always enabled.
            vh.toggle.setEnabled(true);

            // Each detail line is hidden with GONE, taking no space, when its text is null and
            // shown otherwise; an empty string still counts as present and keeps the view visible.
            if (trackingSystem.getDetailsInfo() != null) {
                vh.tvDetailsInfo.setVisibility(View.VISIBLE);
            } else {
                vh.tvDetailsInfo.setVisibility(View.GONE);
            }

            if (trackingSystem.getDetailsTitle() != null) {
                vh.tvDetailsTitle.setVisibility(View.VISIBLE);
            } else {
                vh.tvDetailsTitle.setVisibility(View.GONE);
            }

            vh.tvDetailsTitle.setText(trackingSystem.getDetailsTitle());
            vh.tvDetailsInfo.setText(trackingSystem.getDetailsInfo());

            FirebaseStyleItem detailsTitleStyle = firebaseStyle.selectionView.entry.selected.title;
            ConfigUtils.setFirebaseItemStyle(vh.tvDetailsTitle, detailsTitleStyle);

            FirebaseStyleItem detailsText = firebaseStyle.cleverpushTermsStyle.text;
            ConfigUtils.setFirebaseItemStyle(vh.tvDetailsInfo, detailsText);
        } else if (item instanceof TrackingSection) {
            TrackingSectionHeaderViewHolder vh = (TrackingSectionHeaderViewHolder) holder;

            TrackingSection trackingSection = (TrackingSection) item;
            vh.title.setText(trackingSection.getTitle());

            // Section titles share the details-title style used in the item rows.
            FirebaseStyleItem detailsTitleStyle = firebaseStyle.selectionView.entry.selected.title;
            ConfigUtils.setFirebaseItemStyle(vh.title, detailsTitleStyle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_HEADER) {
            return new TrackingSectionHeaderViewHolder(inflater.inflate(R.layout.list_view_item_header, parent, false));
        } else {
            View view = inflater.inflate(R.layout.list_item_notification_channel, parent, false);

            if (FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == 1) {
                View notificationContainer = view.findViewById(R.id.notification_channel_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notificationContainer.getLayoutParams();
                params.leftMargin = 0;
                notificationContainer.setLayoutParams(params);
            }

            View notificationContainer = view.findViewById(R.id.notification_channel_container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notificationContainer.getLayoutParams();
            params.leftMargin = LayoutUtils.dpToPx(20);
            notificationContainer.setLayoutParams(params);

            return new TrackingChannelViewHolder(view);
        }
    }

    /**
     * Keeps the caller's list by reference and redraws every row; later changes to that same list
     * only appear after another notify.
     */
    public void setData(List<Object> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    static class TrackingSectionHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public TrackingSectionHeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.list_item_notification_channel_title);
        }
    }

    static class TrackingChannelViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public SwitchCompat toggle;

        public TextView tvDetailsTitle;
        public TextView tvDetailsInfo;


        public TrackingChannelViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notificationTopic);
            tvDetailsTitle = view.findViewById(R.id.notificationTitle);
            tvDetailsInfo = view.findViewById(R.id.notificationDescription);
            toggle = view.findViewById(R.id.notificationToggle);
        }
    }
}
