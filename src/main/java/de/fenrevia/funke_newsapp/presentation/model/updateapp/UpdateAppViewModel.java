/*
 * Final fields fixed by the constructor hold the title and description texts plus one style
 * object. All three are stored exactly as passed, with no defaults for null.
 */
package de.fenrevia.funke_newsapp.presentation.model.updateapp;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;

/**
 * Texts and style of the forced update screen.
 */
public class UpdateAppViewModel {
    public final String title;
    public final String description;
    public final FirebaseStyleModelView style;

    public UpdateAppViewModel(String title, String description, FirebaseStyleModelView style) {
        this.title = title;
        this.description = description;
        this.style = style;
    }
}
