/*
 * Renders one selectable row of a list: a title and a marker image whose look switches between a
 * selected and an unselected state. The adapter-based constructor inflates the row layout,
 * attaches the click listener and loads both typeface and colour pairs once, so each bind only
 * swaps in ready values. bindViewHolder reads isUserSelection from the model to pick the pair and
 * stores the model as the row's tag. setStyles is a separate path that styles the title from a
 * FirebaseStyleSelectionView entry instead.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.presentation.page.configurations.RecycleConfigurationAdapter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;

public class ConfigurationRessortHolder extends TeaserViewHolder implements BaseViewHolder<ConfigurationRecyclerModel> {

    public TextView textView;
    public ImageView imageView;
    /**
     * typefaceSelected is the regular weight and typeface the light weight; both are loaded from
     * assets once per holder in the adapter constructor.
     */
    Typeface typefaceSelected, typeface;
    /**
     * colorSelected is black and color is light gray, both resolved once at construction.
     */
    int colorSelected, color;

    /**
     * Only hands the view to the superclass, so textView, imageView, the typefaces and the colours
     * stay unset; bindViewHolder and setStyles need the adapter constructor.
     */
    public ConfigurationRessortHolder(View imageLessItemView) {
        super(imageLessItemView);
    }

    public ConfigurationRessortHolder(RecycleConfigurationAdapter adapter, ViewGroup parent, View.OnClickListener listener) {
        super(adapter.mInflator.inflate(R.layout.holder_ressort_configuration, parent, false));

        textView = itemView.findViewById(R.id.searchbutton);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        imageView = itemView.findViewById(R.id.marker);

        // Every row built by this constructor gets the same listener, which receives the clicked
        // itemView; bindViewHolder puts the model in that view's tag.
        itemView.setOnClickListener(listener);

        typefaceSelected = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/open_sans_regular.ttf");
        typeface = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/open_sans_light.ttf");
        colorSelected = ContextCompat.getColor(parent.getContext(), R.color.black);
        color = ContextCompat.getColor(parent.getContext(), R.color.light_gray);
    }


    @Override
    public void bindViewHolder(ConfigurationRecyclerModel teaserObject, int position, ConfigurationManager.RessortCellConfig ressortCellConfig) {
        textView.setText(teaserObject.getTitle());
        // Storing the model as the tag lets the shared click listener, which only receives the
        // view, read back which entry was tapped.
        itemView.setTag(teaserObject);

        // Selected rows get regular weight, black text and a visible marker. Other rows get light
        // weight, light gray text and a GONE marker, which takes no layout space. Both branches
        // set every property because a recycled holder keeps the values of its previous binding.
        if (teaserObject.isUserSelection()) {
            textView.setTypeface(typefaceSelected);
            textView.setTextColor(colorSelected);
            imageView.setVisibility(View.VISIBLE);
        } else {
            textView.setTypeface(typeface);
            textView.setTextColor(color);
            imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getImageId() {
        return 0;
    }


    /**
     * isSelected comes from the caller, not from the bound model's isUserSelection; it picks
     * either fss.entry.selected.title or fss.entry.normal.title as the style for the title.
     */
    public void setStyles(FirebaseStyleSelectionView fss, boolean isSelected) {

        if (isSelected) {
            ConfigUtils.setFirebaseItemStyle(textView, fss.entry.selected.title);
        } else {
            ConfigUtils.setFirebaseItemStyle(textView, fss.entry.normal.title);
        }

    }
}
