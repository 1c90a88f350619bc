/*
 * Callback contract for a presenter-backed screen: the presenter delivers the push notification
 * terms configuration and, in a separate call, the style used to render them.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleCleverpushTerms;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface ConfigurationNotificationsTermsView extends PresenterView {

    void onNotificationsTermsAvailable(FirebaseConfigCleverPush cleverPush);

    void onStyleAvailable(FirebaseStyleCleverpushTerms style);
}
