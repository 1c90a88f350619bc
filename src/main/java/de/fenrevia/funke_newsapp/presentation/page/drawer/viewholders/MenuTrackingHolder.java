/*
 * Looks up the title and top space of the tracking row. The title gets Open Sans semibold, or,
 * when the large-font flavor flag is set, the bold menu typeface and the ConfigUtils font size.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;

public class MenuTrackingHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public Typeface typeface;
    public Space firstItemDivider;

    public MenuTrackingHolder(@NonNull View itemView) {
        super(itemView);

        // The title id is the settings row's, so the tracking layout has to define
        // menu_settings_item_title for title to be found.
        title = itemView.findViewById(R.id.menu_settings_item_title);

        typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/open_sans_semibold.ttf");

        if (FlavorConfigurator.Companion.configuration().menuAccountUseLargeFont()) {
            typeface = ConfigUtils.getMenuItemsTypeFaceForMamo(itemView.getContext(), "bold");
            title.setTextSize(ConfigUtils.getMenuItemsFontSizeForMamo());
        }
        firstItemDivider = itemView.findViewById(R.id.drawer_space_on_first_item);
        // The typeface is set after the flavor check, so the chosen font is the one applied.
        title.setTypeface(typeface);
    }
}
