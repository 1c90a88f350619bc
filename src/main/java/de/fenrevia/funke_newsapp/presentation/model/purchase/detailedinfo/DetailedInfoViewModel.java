/*
 * Handed to DetailedInfoView.draw. The constructor stores the title, description and full
 * description unchanged in final fields and does no null checks.
 */
package de.fenrevia.funke_newsapp.presentation.model.purchase.detailedinfo;

/**
 * The three texts of the product info dialog.
 */
public class DetailedInfoViewModel {
    public final String title;
    public final String description;
    public final String fullDescription;

    public DetailedInfoViewModel(String title, String description, String fullDescription) {
        this.title = title;
        this.description = description;
        this.fullDescription = fullDescription;
    }
}
