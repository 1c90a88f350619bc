/*
 * Holds the immutable data used to build a navigation drawer: the header image address, the
 * section and settings menu entries, a tooltip and an optional menu style. All fields are set once
 * in the constructor and read directly.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMenu;
import de.fenrevia.funke_newsapp.presentation.model.menu.NavDrawerItem;

import java.util.List;

public class DrawerViewModel {

    @Nullable
    public final String headerImageURL;

    /**
     * The section list is the only collection marked non-null, so callers can iterate it without a
     * check, while menuSettingsItems may be absent.
     */
    @NonNull
    public final List<NavDrawerItem> menuRessortItems;

    @Nullable
    public final List<NavDrawerItem> menuSettingsItems;

    @Nullable
    public final String tooltip;

    @Nullable
    public final FirebaseStyleMenu firebaseStyleMenu;

    /**
     * Stores the given references as they are, so changes a caller makes to the lists afterwards
     * show through this object.
     */
    public DrawerViewModel(@Nullable String headerImageURL,
                           @NonNull List<NavDrawerItem> menuRessortItems,
                           @Nullable List<NavDrawerItem> menuSettingsItems,
                           @Nullable final String tooltip,
                           @Nullable final FirebaseStyleMenu firebaseStyleMenu) {
        this.headerImageURL = headerImageURL;
        this.menuRessortItems = menuRessortItems;
        this.menuSettingsItems = menuSettingsItems;
        this.tooltip = tooltip;
        this.firebaseStyleMenu = firebaseStyleMenu;
    }
}
