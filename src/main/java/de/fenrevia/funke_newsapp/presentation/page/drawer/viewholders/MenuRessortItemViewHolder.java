/*
 * Looks up the title and top space of a ressort row, which also serves plus ressorts, and gives
 * the title Open Sans semibold, with no flavor-dependent font.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;

public class MenuRessortItemViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public Space firstItemDivider;

    public MenuRessortItemViewHolder(View itemView) {
        super(itemView);

        title = itemView.findViewById(R.id.menu_item_title);
        // This can be null for a layout without that space; the adapter checks for it before
        // toggling.
        firstItemDivider = itemView.findViewById(R.id.drawer_space_on_first_item);

        Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/open_sans_semibold.ttf");
        title.setTypeface(typeface);
    }
}
