/*
 * Immutable holder of a single title string, with no Gson annotations.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure;

public class SettingsMenuItem {
    public final String title;

    public SettingsMenuItem(String title) {
        this.title = title;
    }
}
