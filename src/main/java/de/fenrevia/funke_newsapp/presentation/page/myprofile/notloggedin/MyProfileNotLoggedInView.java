/*
 * Gives a presenter two calls: drawing the model built from the not-logged-in config, and
 * switching to the login screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.notloggedin;

import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileNotLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface MyProfileNotLoggedInView extends PresenterView {

    void draw(MyProfileNotLoggedInViewModel viewModel);

    void openLoginFragment();
}
