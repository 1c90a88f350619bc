/*
 * Single-string benefit entry, one element of the not-logged-in benefits list.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config;

public class FirebaseConfigUserAccountDefinitionNotLoggedInBenefit {

    public final String text;

    public FirebaseConfigUserAccountDefinitionNotLoggedInBenefit(String text) {
        this.text = text;
    }

}
