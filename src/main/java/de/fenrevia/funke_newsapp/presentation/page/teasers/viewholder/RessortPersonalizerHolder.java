/*
 * Binds the dropdown row that shows a ressort title for choosing a ressort. The adapter-based
 * constructor inflates the row layout, finds the title and icon views and keeps the click
 * listener; bindViewHolder applies the Firebase dropdown style when present, tags the row with the
 * cell's ressort id and attaches the listener. Because the tag is set before the listener, a click
 * always sees the id of the cell bound last.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleRessortViewDropdown;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

public class RessortPersonalizerHolder extends TeaserViewHolder implements BaseViewHolder<CellModel> {
    private TextView textView;
    private ImageView ivDropDownIcon;

    private View.OnClickListener onClickListener;

    /**
     * This constructor finds no views and sets no listener, so bindViewHolder relies on a holder
     * built by the adapter-based constructor.
     */
    public RessortPersonalizerHolder(View itemView) {
        super(itemView);
    }

    public RessortPersonalizerHolder(TeaserAdapter adapter, ViewGroup parent, View.OnClickListener onClickListener) {
        // Inflated without attaching to the parent, since the RecyclerView adds the row itself.
        super(adapter.getInflator().inflate(R.layout.holder_ressort_selection, parent,false));
        this.textView = itemView.findViewById(R.id.itemRegionTitle);
        this.ivDropDownIcon = itemView.findViewById(R.id.ivDropDownIcon);
        this.onClickListener = onClickListener;
    }

    @Override
    public int getImageId() {
        return 0;
    }

    @Override
    public void bindViewHolder(CellModel cellModel, int position, ConfigurationManager.RessortCellConfig ressortCellConfig) {
        FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();
        // Styling is skipped when there is no data holder or no dropdown style; once a dropdown
        // exists its title color and size are used unchecked, and setTextSize with a plain float
        // takes scaled pixels.
        if(dataHolder != null) {
            FirebaseStyleRessortViewDropdown dropDownStyle = dataHolder.style.ressortView.dropdown;
            if(dropDownStyle != null) {
                LayoutUtils.setTextColor(textView, dropDownStyle.title.color);
                textView.setTextSize(dropDownStyle.title.fontSize);

                // The icon is tinted only for a non-empty tint string; otherwise its existing
                // color filter stays.
                if(dropDownStyle.iconTint != null && !dropDownStyle.iconTint.isEmpty()) {
                    ivDropDownIcon.setColorFilter(LayoutUtils.parseColor(dropDownStyle.iconTint));
                }
            }
        }

        itemView.setTag(cellModel.getRessortId());
        itemView.setOnClickListener(onClickListener);
        // The title must be non-null; it is upper-cased using the default locale.
        textView.setText(cellModel.getTitle().toUpperCase());
    }
}
