/*
 * Package-private contract that WebRessortPresenter drives: it configures the web view first, and
 * only after that succeeds does it set the title and load a URL.
 */
package de.fenrevia.funke_newsapp.presentation.page.website;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

interface WebRessortView extends PresenterView {
    String getRessortBundleId();
    void close();
    void loadUrl(String url);
    void share(String url);
    void setTitle(String title);
    boolean setWebViewConfigsAndInit(String userAgent, ConfigurationManager.CookieConfig cookieConfig);
}
