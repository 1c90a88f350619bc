/*
 * Wraps one account link with a divider flag that stays false until set after construction, once
 * the row's place in its group is known.
 */
package de.fenrevia.funke_newsapp.presentation.model.myprofile;

import de.fenrevia.funke_newsapp.data.app.model.user.myprofie.AccountLink;

/**
 * One link row of the profile page; the last row of a group shows a divider.
 */
public class MyProfileListItem {
    public final AccountLink accountLink;
    public boolean shouldShowDivider;

    public MyProfileListItem(AccountLink accountLink) {
        this.accountLink = accountLink;
    }

    public void setShouldShowDivider(boolean shouldShowDivider) {
        this.shouldShowDivider = shouldShowDivider;
    }
}
