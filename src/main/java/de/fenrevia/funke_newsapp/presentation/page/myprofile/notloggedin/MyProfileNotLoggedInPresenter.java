/*
 * Gives the not-logged-in profile screen a view model built from configuration and turns login
 * button clicks into a request to open the login screen. It also joins the configured benefits
 * into a single text for the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.notloggedin;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinitionNotLoggedInBenefit;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileNotLoggedInViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.util.List;

public class MyProfileNotLoggedInPresenter implements Presenter<MyProfileNotLoggedInView> {


    private MyProfileNotLoggedInView view;
    private static final String NEW_LINE = "\n";


    @Override
    public void attach(MyProfileNotLoggedInView view) {
        this.view = view;
        // Drawing happens synchronously inside attach, so the view must already hold its widgets
        // when attach is called.
        loadStylesAndConfigs();
    }

    @Override
    public void detach() {
        // nothing to do here
    }

    private void loadStylesAndConfigs() {
        ConfigurationManager.MyAccountNotLoggedInConfig myAccountNotLoggedInConfig = ConfigurationManager.createMyAccountNotLoggedInConfig();
        MyProfileNotLoggedInViewModel myProfileNotLoggedInViewModel = new MyProfileNotLoggedInViewModel(myAccountNotLoggedInConfig);
        view.draw(myProfileNotLoggedInViewModel);
    }



    @Override
    public void onClick(Clickable clickable) {
        // Ids other than the login button fall through the switch and are ignored.
        switch (clickable.id) {
            case R.id.my_profile_not_logged_login_button:
                view.openLoginFragment();
                break;
        }
    }

    /**
     * Adapt list of benefits to an appropriate String.
     *
     * @return text
     */
    String getBenefitsAsString(List<FirebaseConfigUserAccountDefinitionNotLoggedInBenefit> benefits) {

        // Each benefit text is followed by a line break, so benefits A and B give "A\nB\n" and an
        // empty list gives an empty string. The list itself must not be null, and a null text is
        // appended as "null".
        StringBuilder builder = new StringBuilder();

        for (FirebaseConfigUserAccountDefinitionNotLoggedInBenefit b : benefits) {

            builder.append(b.text);

            // break lines after each item
            builder.append(NEW_LINE);
        }
        return builder.toString();
    }

}
