/*
 * Immutable holder of one title string, without any Gson annotations.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

public class MenuMetaItem {
    public final String title;

    public MenuMetaItem(String title) {
        this.title = title;
    }
}
