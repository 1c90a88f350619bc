/*
 * Final fields fixed at construction carry the alert's four texts and two style objects. Nothing
 * here formats or checks them; the view reads them as they are.
 */
package de.fenrevia.funke_newsapp.presentation.model.testphase.alert;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleModelView;

/**
 * Texts and styles of the alert that tells how many trial days are left.
 */
public class TestPhaseAlertViewModel {
    public final String title;
    public final String description;
    public final String descriptionDate;
    /**
     * Stored as a String rather than a number, so whatever text the caller built is shown
     * unchanged and no arithmetic happens on it.
     */
    public final String daysLeft;
    /**
     * One style object for the view and a separate one for its buttons; both are stored as passed.
     */
    public final FirebaseStyleModelView firebaseStyleModelView;
    public final FirebaseStyleButtons firebaseStyleButtons;

    public TestPhaseAlertViewModel(String title, String description, String descriptionDate, String daysLeft,
                                   FirebaseStyleModelView firebaseStyleModelView,
                                   FirebaseStyleButtons firebaseStyleButtons) {
        this.title = title;
        this.description = description;
        this.descriptionDate = descriptionDate;
        this.daysLeft = daysLeft;
        this.firebaseStyleModelView = firebaseStyleModelView;
        this.firebaseStyleButtons = firebaseStyleButtons;
    }
}
