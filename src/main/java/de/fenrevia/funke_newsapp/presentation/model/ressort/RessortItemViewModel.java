/*
 * Final fields fixed at construction describe one tab: its title and id, the RessortType and url,
 * and whether the region selection entry is shown.
 */
package de.fenrevia.funke_newsapp.presentation.model.ressort;

/**
 * One top menu tab of the ressort pager. A ressort with sub-ressorts offers the region selection.
 */
public class RessortItemViewModel {
    public final String ressortTitle;
    public final String id;
    public final RessortType type;
    public final String url;
    /**
     * Passed in already decided; this class does not look for sub-ressorts itself.
     */
    public final boolean shouldShowRegionSelectionItem;

    public RessortItemViewModel(String ressortTitle, String id, RessortType type, String url,
                                boolean shouldShowRegionSelectionItem) {
        this.ressortTitle = ressortTitle;
        this.id = id;
        this.type = type;
        this.url = url;
        this.shouldShowRegionSelectionItem = shouldShowRegionSelectionItem;
    }
}
