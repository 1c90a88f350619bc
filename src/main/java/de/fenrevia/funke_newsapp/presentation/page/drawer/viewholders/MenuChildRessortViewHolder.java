/*
 * Looks up the title and the side bar of a ressort child row; the adapter colors the bar when it
 * binds. The title uses Open Sans regular, or, when the large-font flavor flag is set, the
 * "medium" menu typeface and the ConfigUtils font size.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

public class MenuChildRessortViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public View verticalBar;
    public Typeface typeface;

    public MenuChildRessortViewHolder(View itemView) {
        super(itemView);

        verticalBar = itemView.findViewById(R.id.fake_vertical_progress);
        title = itemView.findViewById(R.id.menu_sub_item_title);
        typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/open_sans_regular.ttf");

        if (FlavorConfigurator.Companion.configuration().menuAccountUseLargeFont()) {
            typeface = ConfigUtils.getMenuItemsTypeFaceForMamo(itemView.getContext(), "medium");
            title.setTextSize(ConfigUtils.getMenuItemsFontSizeForMamo());
        }

        // The typeface is set after the flavor check, so the chosen font is the one applied.
        title.setTypeface(typeface);
    }


}
