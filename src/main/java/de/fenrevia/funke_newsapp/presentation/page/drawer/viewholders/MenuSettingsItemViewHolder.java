/*
 * Looks up the title and top space of a generic settings row. When the large-font flavor flag is
 * set, the title takes the ConfigUtils menu font size and the bold menu typeface is stored in
 * typeface. Otherwise typeface stays null and no size is set here.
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

public class MenuSettingsItemViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public Typeface typeface;
    public Space firstItemDivider;

    public MenuSettingsItemViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.menu_settings_item_title);

        if (FlavorConfigurator.Companion.configuration().menuAccountUseLargeFont()) {
            typeface = ConfigUtils.getMenuItemsTypeFaceForMamo(itemView.getContext(), "bold");
            title.setTextSize(ConfigUtils.getMenuItemsFontSizeForMamo());
        }
        firstItemDivider = itemView.findViewById(R.id.drawer_space_on_first_item);
    }


}
