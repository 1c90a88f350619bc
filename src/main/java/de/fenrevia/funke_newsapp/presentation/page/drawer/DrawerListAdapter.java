/*
 * Fills a RecyclerView navigation drawer from one list of NavDrawerItem taken from a
 * DrawerViewModel. getItemViewType classifies each item by which of its fields is set, and for
 * settings entries by title. onCreateViewHolder maps that type to a layout and holder class, and
 * onBindViewHolder dispatches on holder class to one handler per kind. Bound rows normally carry
 * their item as view tag and share one click listener. The style from setFirebaseStyleMenu is read
 * while binding, so it has to be set before setRessortData or setSettingsData triggers a rebind.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMenu;
import de.fenrevia.funke_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders.MenuAccountViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders.MenuChildRessortViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders.MenuMetaItemViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders.MenuRessortItemViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders.MenuSettingsItemViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders.MenuTrackingHolder;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import java.util.List;

public class DrawerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Titles compared literally in getItemViewType to give login, tracking and logout entries
     * their own layouts; a title that differs in any character falls back to the generic settings
     * layout.
     */
    public static final String ACCOUNT_ITEM_NAME = "Anmelden";
    public static final String TRACKING_ITEM_NAME = "Datenerhebung";
    public static final String ACCOUNT_ITEM_LOGOUT = "Abmelden";

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct, or two kinds would share one layout.
     */
    private static final int MENU_META_ITEM = 2;
    private static final int MENU_ACCOUNT_ITEM = 3;
    private static final int MENU_SETTINGS_ITEM = 4;
    private static final int MENU_TRACKING_ITEM = 5;
    private static final int MENU_ACCOUNT_LOGOUT = 6;
    private static final int MENU_ITEM_PLUS_RESSORT = 7;

    private static final int MENU_ITEM_RESSORT_CHILD = 1;
    /**
     * Type 0 is also the default case in onCreateViewHolder, so an unexpected type inflates the
     * plain ressort row.
     */
    private static final int MENU_ITEM_RESSORT = 0;

    /**
     * Shared by all clickable rows; the handlers put the row's NavDrawerItem in the view tag so
     * the entry can be read from the clicked view.
     */
    private final View.OnClickListener onClickListener;
    /**
     * Holds the ressort list or the settings list, whichever setter ran last; it is null before
     * that, and getItemCount then reports zero rows.
     */
    private List<NavDrawerItem> data;

    /**
     * Most bind paths dereference this and its entry directly, so it must be set before rows of
     * those kinds bind.
     */
    private FirebaseStyleMenu firebaseStyleMenu;

    DrawerListAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        // Account and logout share one layout and holder, and plus ressorts get their own layout
        // but the ordinary ressort holder, so both ressort kinds bind through the same handler.
        switch (viewType) {
            default:
            case MENU_ITEM_RESSORT:
                view = inflater.inflate(R.layout.list_item_menu, parent, false);
                return new MenuRessortItemViewHolder(view);
            case MENU_ITEM_RESSORT_CHILD:
                view = inflater.inflate(R.layout.list_sub_item_menu, parent, false);
                return new MenuChildRessortViewHolder(view);
            case MENU_META_ITEM:
                view =  inflater.inflate(R.layout.list_item_menu_meta, parent, false);
                return new MenuMetaItemViewHolder(view);
            case MENU_ACCOUNT_ITEM:
            case MENU_ACCOUNT_LOGOUT:
                view =  inflater.inflate(R.layout.list_menu_account_item, parent, false);
                return new MenuAccountViewHolder(view);
            case MENU_SETTINGS_ITEM:
                view =  inflater.inflate(R.layout.list_settings_item_menu, parent, false);
                return new MenuSettingsItemViewHolder(view);
            case MENU_TRACKING_ITEM:
                view =  inflater.inflate(R.layout.list_tracking_item_menu, parent, false);
                return new MenuTrackingHolder(view);
            case MENU_ITEM_PLUS_RESSORT:
                view =  inflater.inflate(R.layout.list_plus_item_menu, parent, false);
                return new MenuRessortItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not view type: type 7 rows arrive as
        // MenuRessortItemViewHolder, and types 3 and 6 both arrive as MenuAccountViewHolder.
        if (holder instanceof MenuRessortItemViewHolder) {
            handleMenuRessortItemViewHolder((MenuRessortItemViewHolder) holder, position);
        } else if (holder instanceof MenuMetaItemViewHolder) {
            handleMenuMetaItemViewHolder((MenuMetaItemViewHolder) holder, position);
        } else if (holder instanceof MenuTrackingHolder) {
            handleMenuTrackingItemViewHolder((MenuTrackingHolder)holder,position);
        } else if (holder instanceof MenuChildRessortViewHolder) {
            handleMenuChildItemViewHolder((MenuChildRessortViewHolder) holder, position);
        } else if (holder instanceof MenuAccountViewHolder) {
            handleMenuAccountItemViewHolder((MenuAccountViewHolder) holder, position);
        } else if (holder instanceof MenuSettingsItemViewHolder) {
            handleMenuSettingsItemViewHolder((MenuSettingsItemViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (data == null) return 0;
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order, so an item with both structureRessort and menuLink set
        // counts as a ressort. Example: a settings item titled "Abmelden" yields 6, which maps to
        // the account layout. An item with none of the three fields set yields 1, the child row.
        // data is non-null here whenever getItemCount is above zero.
        NavDrawerItem item = data.get(position);

        if (item.structureRessort != null) {
            if (item.structureRessort.isPlusRessort) {
                return MENU_ITEM_PLUS_RESSORT;
            } else {
                return MENU_ITEM_RESSORT;
            }
        } else if (item.menuLink != null) {
            return MENU_META_ITEM;
        } else if (item.settingsMenuItem != null) {
            if (item.settingsMenuItem.title.equals(ACCOUNT_ITEM_NAME)) {
                return MENU_ACCOUNT_ITEM;
            } else if (item.settingsMenuItem.title.equals(ACCOUNT_ITEM_LOGOUT)) {
                return MENU_ACCOUNT_LOGOUT;
            } else if (item.settingsMenuItem.title.contentEquals(TRACKING_ITEM_NAME)) {
                return MENU_TRACKING_ITEM;
            } else  {
                return MENU_SETTINGS_ITEM;
            }
        } else {
            return MENU_ITEM_RESSORT_CHILD;
        }
    }

    /**
     * Stores the style without notifying, so rows that are already bound keep their styling until
     * the next rebind.
     */
    void setFirebaseStyleMenu(DrawerViewModel viewModel) {
        this.firebaseStyleMenu = viewModel.firebaseStyleMenu;
    }

    /**
     * Replaces the whole list with the view model's ressort items, keeping it by reference, and
     * rebinds every row.
     */
    void setRessortData(DrawerViewModel viewModel) {
        this.data = viewModel.menuRessortItems;
        notifyDataSetChanged();
    }

    /**
     * Works like setRessortData but swaps in the settings list, so the drawer shows one list at a
     * time.
     */
    void setSettingsData(DrawerViewModel viewModel) {
        this.data = viewModel.menuSettingsItems;
        notifyDataSetChanged();
    }

    /// PRIVATE METHODS
    private void handleMenuRessortItemViewHolder(MenuRessortItemViewHolder viewHolder, int position) {
        NavDrawerItem menuItem = this.data.get(position);
        if (menuItem.structureRessort != null) {
            viewHolder.title.setText(menuItem.structureRessort.title);

            if (menuItem.isChildHeader()) {
                // First child header with more menu items
                viewHolder.itemView.setTag(null);
                // Falls back to the submenu indicator color when expandedTextColor is null or
                // empty; for example, expandedTextColor "" gives the header the indicator color.
                String color = this.firebaseStyleMenu.entry.expandedTextColor;
                if (color == null || color.isEmpty()) {
                    color = this.firebaseStyleMenu.entry.submenu.indicatorColor;
                }
                LayoutUtils.setTextColor(viewHolder.title, color);
            } else {
                viewHolder.itemView.setTag(menuItem);
                if (this.firebaseStyleMenu != null) {
                    if (this.firebaseStyleMenu.entry != null) {
                        ConfigUtils.setFirebaseItemStyle(
                                viewHolder.title,
                                this.firebaseStyleMenu.entry.normal.title);
                    }
                }
            }
            viewHolder.itemView.setOnClickListener(onClickListener);

            // This holder serves two layouts, and findViewById returns null when a layout lacks
            // the view, so the spacer is toggled only when present.
            if (viewHolder.firstItemDivider != null) {
                viewHolder.firstItemDivider.setVisibility(menuItem.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void handleMenuSettingsItemViewHolder(MenuSettingsItemViewHolder viewHolder, int position) {
        NavDrawerItem menuItem = this.data.get(position);
        if (menuItem.settingsMenuItem != null) {
            viewHolder.title.setText(menuItem.settingsMenuItem.title);
            viewHolder.itemView.setTag(menuItem);
            viewHolder.itemView.setOnClickListener(onClickListener);
            viewHolder.firstItemDivider.setVisibility(menuItem.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
        }

        // This runs even when settingsMenuItem is null, so every settings row needs the style and
        // its normal entry.
        ConfigUtils.setFirebaseItemStyle(viewHolder.title, this.firebaseStyleMenu.entry.normal.title);
    }


    private void handleMenuMetaItemViewHolder(MenuMetaItemViewHolder viewHolder, int position) {
        NavDrawerItem menuItem = this.data.get(position);
        if (menuItem.menuLink != null) {
            // Styling errors, such as a missing light entry, are caught and printed, so the row
            // still gets its text, tag and spacers.
            try {
                ConfigUtils.setFirebaseItemStyle(
                        viewHolder.title,
                        this.firebaseStyleMenu.entry.light.title);
            } catch (Exception e){
                e.printStackTrace();
            }
            viewHolder.title.setText(menuItem.menuLink.title);
            viewHolder.itemView.setOnClickListener(onClickListener);
            viewHolder.itemView.setTag(menuItem);
            // Both spacers follow the item's own flags independently, so a row can show the top
            // spacer, the bottom one, both or neither.
            viewHolder.firstItemDivider.setVisibility(menuItem.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
            viewHolder.lastItemDivider.setVisibility(menuItem.getShowLastItemDivider() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Tracking rows get only text, tag and listener; their look comes from the holder's fonts, not
     * from firebaseStyleMenu.
     */
    private void handleMenuTrackingItemViewHolder(MenuTrackingHolder viewHolder, int position) {
        NavDrawerItem menuItem = this.data.get(position);

        if (menuItem.settingsMenuItem != null) {
            viewHolder.title.setText(menuItem.settingsMenuItem.title);
            viewHolder.itemView.setTag(menuItem);
            viewHolder.itemView.setOnClickListener(onClickListener);
        }
    }

    private void handleMenuChildItemViewHolder(MenuChildRessortViewHolder viewHolder, int position) {
        NavDrawerItem menuItem = this.data.get(position);
        if (menuItem.structureRessortChild != null) {
            // indicatorColor must be a string Color.parseColor accepts, such as "#RRGGBB";
            // otherwise parseColor throws IllegalArgumentException and the bind fails.
            String indicatorColor = this.firebaseStyleMenu.entry.submenu.indicatorColor;
            viewHolder.verticalBar.setBackgroundColor(Color.parseColor(indicatorColor));
            ConfigUtils.setFirebaseItemStyle(
                    viewHolder.title,
                    this.firebaseStyleMenu.entry.submenu.title);
            viewHolder.title.setText(menuItem.structureRessortChild.title);
            viewHolder.itemView.setTag(menuItem);
            viewHolder.itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Binds both login and logout rows; the space above the entry shows only when the item asks
     * for a first-item divider.
     */
    private void handleMenuAccountItemViewHolder(MenuAccountViewHolder viewHolder, int position) {
        NavDrawerItem menuItem = this.data.get(position);
        if (menuItem.settingsMenuItem != null) {
            viewHolder.title.setText(menuItem.settingsMenuItem.title);
            viewHolder.itemView.setTag(menuItem);
            viewHolder.itemView.setOnClickListener(onClickListener);
            ConfigUtils.setFirebaseItemStyle(
                    viewHolder.title,
                    this.firebaseStyleMenu.entry.normal.title);
            viewHolder.spaceOnFirstItem.setVisibility(menuItem.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
        }
    }
}
