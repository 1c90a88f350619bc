/*
 * Looks up the title and the top and bottom spaces of a meta link row. Unlike the other drawer
 * holders it loads no asset font: typeface stays null and the layout's own font remains unless the
 * large-font flavor flag is set. In that case the bold menu typeface and the ConfigUtils size are
 * applied.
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

public class MenuMetaItemViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public Space lastItemDivider;
    public Space firstItemDivider;
    public Typeface typeface;

    public MenuMetaItemViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.menu_meta_title);
        firstItemDivider = itemView.findViewById(R.id.drawer_space_on_first_item);
        lastItemDivider = itemView.findViewById(R.id.drawer_space_on_last_item);

        if (FlavorConfigurator.Companion.configuration().menuAccountUseLargeFont()) {
            typeface = ConfigUtils.getMenuItemsTypeFaceForMamo(itemView.getContext(), "bold");
            title.setTypeface(typeface);
            title.setTextSize(ConfigUtils.getMenuItemsFontSizeForMamo());
        }
    }


}
