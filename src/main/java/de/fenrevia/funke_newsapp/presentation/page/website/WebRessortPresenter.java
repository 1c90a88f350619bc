/*
 * Presenter for a web page screen. On attach it gathers the cookie configuration and the
 * remote-config user agent and asks the view to set up its web view with them. Only if that
 * succeeds does it set the title and load the current URL.
 */
package de.fenrevia.funke_newsapp.presentation.page.website;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

public class WebRessortPresenter implements Presenter<WebRessortView> {

    private final String title;
    private String url;

    public WebRessortPresenter(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public void attach(WebRessortView view) {
        ConfigurationManager.CookieConfig cookieConfig = ConfigurationManager.createCookieConfig();

        final String userAgent = App.getFirebaseDataHolder().config.userAgent;

        // When the view's setup returns false, or the view is null, both the title and the URL
        // load are skipped.
        if (view != null && view.setWebViewConfigsAndInit(userAgent, cookieConfig)) {
            view.setTitle(title);
            view.loadUrl(url);
        }
    }

    public void changeUrl(String url) {
        // The URL is only stored here; it is loaded at the next attach.
        this.url = url;
    }

    @Override
    public void detach() {

    }

    @Override
    public void onClick(Clickable object) {

    }


}
