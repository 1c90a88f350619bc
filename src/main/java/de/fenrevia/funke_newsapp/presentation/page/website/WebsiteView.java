/*
 * Screen contract for WebsitePresenter. Setup takes a user agent and cookie settings, and its
 * boolean result decides whether the title is set and the URL is loaded.
 */
package de.fenrevia.funke_newsapp.presentation.page.website;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

interface WebsiteView extends PresenterView {
    String getRessortBundleId();

    boolean setWebViewConfigsAndInit(String userAgent, ConfigurationManager.CookieConfig cookieConfig);

    void setTitle(String string);

    void loadUrl(String url);

    void share(String text);

    void close();
}
