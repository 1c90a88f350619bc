/*
 * The view only draws the model and carries out the actions it receives: opening a website with a
 * title, composing an email and dialing a number.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin;

import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface MyProfileLoggedInView extends PresenterView {

    void draw(MyProfileLoggedInViewModel myProfileLoggedInViewModel);

    void navigateToWebsite(String url, String title);

    void sendEmail(String email, String subject, String message);

    void dialPhoneNumber(String phoneNumber);
}
