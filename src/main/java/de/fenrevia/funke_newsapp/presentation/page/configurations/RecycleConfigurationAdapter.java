/*
 * RecyclerView adapter for selectable configuration rows, all of one view type. setData replaces
 * the rows and the selection style, and add appends rows. On each bind the row's
 * ConfigurationRessortHolder is styled by the row's selection state before the row is bound. Row
 * clicks go to the listener given to the constructor, which each holder receives when it is
 * created.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.ConfigurationRessortHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;

import java.util.ArrayList;
import java.util.List;

public class RecycleConfigurationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final View.OnClickListener clickListener;
    public LayoutInflater mInflator;
    private final List<ConfigurationRecyclerModel> mList;
    private FirebaseStyleSelectionView styleSelectionView;

    /**
     * The second parameter is ignored, and the list stays empty until add or setData is called.
     */
    public RecycleConfigurationAdapter(Context context, Object configurationRecyclerModel, View.OnClickListener clickListener) {
        this.mInflator = LayoutInflater.from(context);
        this.mList = new ArrayList<>();
        this.clickListener = clickListener;
    }

    /**
     * Appends after any existing rows, so calling it twice with the same list shows each row
     * twice.
     */
    public void add(List<ConfigurationRecyclerModel> data) {
        mList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Returns the adapter's own backing list, not a copy.
     */
    public List<ConfigurationRecyclerModel> getmList() {
        return mList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConfigurationRecyclerModel teaser = mList.get(position);
        ConfigurationRessortHolder configurationRessortHolder = (ConfigurationRessortHolder) holder;
        // Style is applied before binding, and the selected look comes from the model's
        // user-selection flag.
        configurationRessortHolder.setStyles(styleSelectionView, teaser.isUserSelection());
        configurationRessortHolder.bindViewHolder(teaser, position, null);
    }

    @Override
    public void onClick(View v) {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ConfigurationRessortHolder(this, parent, clickListener);
    }

    /**
     * Replaces the rows completely and keeps the style for later binds. Until the first setData
     * the style is null, so rows added only through add bind with a null style.
     */
    public void setData(ConfigurationRessortViewModel setdata) {
        mList.clear();
        mList.addAll(setdata.cells);
        styleSelectionView = setdata.styleSelectionView;
        notifyDataSetChanged();
    }
}
