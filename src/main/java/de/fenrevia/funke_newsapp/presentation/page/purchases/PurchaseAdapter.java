/*
 * Binds purchasable products to list rows. Each row shows a title made of name and price, an info
 * text built from a configured template, and two buttons. Rows are restyled from the paywall style
 * config when one is set, and their height is picked from the length of the info text. Both
 * buttons carry the row's PurchaseItem as tag and share the listener passed in, so the owner tells
 * them apart by view id.
 */
package de.fenrevia.funke_newsapp.presentation.page.purchases;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.data.app.model.purchase.PurchaseItem;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.purchases.viewholders.PurchasesViewHolder;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import java.util.ArrayList;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchasesViewHolder> {
	
	/**
	 * Null until setData is first called; getItemCount reads its size.
	 */
	private ArrayList<PurchaseItem> data;
	/**
	 * Optional; while it is null, rows keep the styling from the layout.
	 */
	private ConfigurationManager.PaywallStylesConfig stylesConfig;
	private final View.OnClickListener onClickListener;
	
	public PurchaseAdapter(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public void setData(ArrayList<PurchaseItem> items) {
		this.data = items;
		notifyDataSetChanged();
	}
	
	@NonNull
	@Override
	public PurchasesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_purchase, parent, false);
		return new PurchasesViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull PurchasesViewHolder holder, int position) {
		PurchaseItem purchaseItem = data.get(position);

        // The configured template's {introPrice} and {normalPrice} tokens become the product's
        // introductory and regular price; for "{introPrice}, later {normalPrice}" the row shows
        // both prices in that order.
        String itemInfo = App.getFirebaseDataHolder().config.productDescription;
        String introduction_price = purchaseItem.skuDetails.getIntroductoryPrice();
        String price = purchaseItem.skuDetails.getPrice();
        itemInfo = itemInfo.replace("{introPrice}", introduction_price).replace("{normalPrice}", price);
        String title = getTitle(purchaseItem.skuDetails.getTitle(), purchaseItem.skuDetails.getPrice());
		
		holder.purchaseItemText.setText(title);
		holder.purchaseItemInfo.setText(itemInfo);
		
		if (stylesConfig != null){
			FirebaseStyle firebaseStyle = App.getFirebaseDataHolder().style;
			ConfigUtils.setFirebaseItemStyle(holder.purchaseItemText, stylesConfig.getStyle().product.title);
			ConfigUtils.setFirebaseItemStyle(holder.purchaseItemInfo, stylesConfig.getStyle().product.text);
            ConfigUtils.setFirebaseItemStyle(holder.purchaseItemButton, firebaseStyle.buttons.primaryButton);
		}
		
		// The tag carries the whole item so a click can be resolved to its product.
		holder.purchaseItemButton.setTag(purchaseItem);
		holder.purchaseItemButton.setOnClickListener(onClickListener);

        holder.purchaseItemInfoButton.setTag(purchaseItem);
        holder.purchaseItemInfoButton.setOnClickListener(onClickListener);

		//only for info text
        try{
            String thirdInfoText = itemInfo;
            int length = thirdInfoText.length();

            ViewGroup.LayoutParams rootLayoutParams = holder.listItemRootView.getLayoutParams();

            // Height is set on every bind because holders are recycled; an info text of 75
            // characters exceeds 70 but not 80, so it gets 175 dp.
            if (length > 80) {
                rootLayoutParams.height = LayoutUtils.dpToPx(200);
            } else if (length > 70) {
                rootLayoutParams.height = LayoutUtils.dpToPx(175);
            } else if (length > 50) {
                rootLayoutParams.height = LayoutUtils.dpToPx(170);
            } else {
                rootLayoutParams.height = LayoutUtils.dpToPx(153);
            }
            holder.listItemRootView.requestLayout();
        }catch (Exception e){
            e.printStackTrace();
        }

		// With the flag set, the title is shown exactly as getTitle built it, with all-caps turned
		// off.
		if (FlavorConfigurator.Companion.configuration().purchaseScreenUseAllCaps()) {
			holder.purchaseItemText.setAllCaps(false);
		}
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
	
	private String getTitle(String name, String price) {
		// With the flag set, the name keeps its case; otherwise it is uppercased, so "Abo" and
		// "4,99 €" give "ABO / 4,99 €".
		if (FlavorConfigurator.Companion.configuration().purchaseScreenUseAllCaps()) {
			return String.format("%s / %s", name, price);
		}
		return String.format("%s / %s", name.toUpperCase(), price);
	}
	
	public void setStyles(ConfigurationManager.PaywallStylesConfig stylesConfig) {
		this.stylesConfig = stylesConfig;
		notifyDataSetChanged();
	}
}
