/*
 * Looks up the title and top space of an account menu row once, when the holder is created, and
 * sets the title font. The title starts with the Open Sans semibold asset font. When the flavor
 * configuration asks for large menu fonts, the bold menu typeface and the ConfigUtils font size
 * replace it.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

public class MenuAccountViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public Typeface typeface;
    public Space spaceOnFirstItem;

    public MenuAccountViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.menu_account_item_title);

        typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/open_sans_semibold.ttf");

        if (FlavorConfigurator.Companion.configuration().menuAccountUseLargeFont()) {
            typeface = ConfigUtils.getMenuItemsTypeFaceForMamo(itemView.getContext(), "bold");
            title.setTextSize(ConfigUtils.getMenuItemsFontSizeForMamo());
        }

        spaceOnFirstItem = itemView.findViewById(R.id.drawer_space_on_first_item);

        // The typeface is applied last, so whichever font the flavor check chose is the one shown.
        title.setTypeface(typeface);
    }


}
