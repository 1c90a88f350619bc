/*
 * Carries everything MyProfileLoggedInView.draw needs in final public fields. The constructor
 * stores each argument as given, so the row list is the builder's own list and its items' divider
 * flags can still change.
 */
package de.fenrevia.funke_newsapp.presentation.model.myprofile;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccount;

import java.util.List;

/**
 * Profile page of a signed-in user: greeting, subscription badge and link rows.
 */
public class MyProfileLoggedInViewModel {
    public final String welcomeText;
    public final String badgeText;
    public final List<MyProfileListItem> myProfileListItems;
    /**
     * Style settings for the account page, kept beside the texts in the same model.
     */
    public final FirebaseStyleUserAccount firebaseStyleUserAccount;

    public MyProfileLoggedInViewModel(String welcomeText, String badgeText, List<MyProfileListItem> myProfileListItems,
                                      FirebaseStyleUserAccount firebaseStyleUserAccount) {
        this.welcomeText = welcomeText;
        this.badgeText = badgeText;
        this.myProfileListItems = myProfileListItems;
        this.firebaseStyleUserAccount = firebaseStyleUserAccount;
    }
}
