/*
 * Holds the five child views of one purchase list row, looked up by id once when the holder is
 * created so an adapter can fill and wire them without repeated lookups.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;

public class PurchasesViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout listItemRootView;
    public TextView purchaseItemText;
    public TextView purchaseItemInfo;
    public Button purchaseItemButton;
    public ImageView purchaseItemInfoButton;

    /**
     * findViewById returns null when the row lacks an id, so the view passed in must contain all
     * five ids for every field to be usable.
     */
    public PurchasesViewHolder(View itemView) {
        super(itemView);
        listItemRootView = itemView.findViewById(R.id.list_item_rootView);
        purchaseItemText = itemView.findViewById(R.id.list_item_purchase_text);
        purchaseItemInfo = itemView.findViewById(R.id.list_item_purchase_info);
        purchaseItemButton = itemView.findViewById(R.id.list_item_purchase_button);
        purchaseItemInfoButton = itemView.findViewById(R.id.list_item_purchase_info_button);
    }
}
