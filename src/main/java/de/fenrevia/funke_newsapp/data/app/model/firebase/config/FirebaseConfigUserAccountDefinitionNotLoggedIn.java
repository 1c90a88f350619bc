/*
 * Immutable not-logged-in account definition with button, headline, badge and description text
 * plus a list of benefit entries. Like its sibling, it has no Gson annotations, so its field names
 * double as the JSON keys.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

import java.util.List;

public class FirebaseConfigUserAccountDefinitionNotLoggedIn {

    public final String loginButtonText;

    public final String headlineText;

    public final String badgeText;

    public final String description;

    /**
     * Each entry wraps one text string. The list itself may be null if it was never set.
     */
    public final List<FirebaseConfigUserAccountDefinitionNotLoggedInBenefit> benefits;

    public FirebaseConfigUserAccountDefinitionNotLoggedIn(
            String loginButtonText,
            String headlineText,
            String badgeText,
            String description,
            List<FirebaseConfigUserAccountDefinitionNotLoggedInBenefit> benefits) {
        this.loginButtonText = loginButtonText;
        this.headlineText = headlineText;
        this.badgeText = badgeText;
        this.description = description;
        this.benefits = benefits;
    }
}
