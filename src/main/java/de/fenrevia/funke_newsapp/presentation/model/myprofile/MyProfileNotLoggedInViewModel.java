/*
 * Wraps the not-logged-in config so MyProfileNotLoggedInView.draw receives a single object. The
 * config is stored as passed and is neither read nor copied here.
 */
package de.fenrevia.funke_newsapp.presentation.model.myprofile;

import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

/**
 * Profile page without a signed-in user; texts and styles both come from the one config.
 */
public class MyProfileNotLoggedInViewModel {
    public final ConfigurationManager.MyAccountNotLoggedInConfig configAndStyles;

    public MyProfileNotLoggedInViewModel(ConfigurationManager.MyAccountNotLoggedInConfig configAndStyles) {
        this.configAndStyles = configAndStyles;
    }
}
