/*
 * Drives a screen that shows one web page. It holds a title and URL. On attach it builds cookie
 * and article style configuration and asks the view to set up its web view with the user agent
 * from the app's remote config. Only when that setup reports success does it push the title and
 * load the URL. A URL changed later takes effect on the next attach. Clicks and detach do nothing.
 */
package de.fenrevia.funke_newsapp.presentation.page.website;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

public class WebsitePresenter implements Presenter<WebsiteView> {
    private final TrackingRepository trackingRepository;

    private WebsiteView view;
    private final String title;
    private String url;
    private ConfigurationManager.ArticleStylesConfig articleStylesConfig;

    public WebsitePresenter(final TrackingRepository trackingRepository, final String title, final String url) {
        this.trackingRepository = trackingRepository;
        this.title = title;
        this.url = url;
    }

    private void setStyles(final ConfigurationManager.ArticleStylesConfig articleStylesConfig) {
        this.articleStylesConfig = articleStylesConfig;
    }

    @Override
    public void attach(final WebsiteView view) {
        this.view = view;

        ConfigurationManager.CookieConfig cookieConfig = ConfigurationManager.createCookieConfig();
        setStyles(ConfigurationManager.getArticleStylesConfig());

        String userAgent = App.getFirebaseDataHolder().config.userAgent;
        // The null check guards the passed-in view. A false return from setup leaves the title
        // unset and the page unloaded.
        if (view != null && view.setWebViewConfigsAndInit(userAgent, cookieConfig)) {
            view.setTitle(title);

            view.loadUrl(url);
        }
    }

    @Override
    public void onClick(final Clickable clickable) {

    }


    @Override
    public void detach() {

    }

    /**
     * This only stores the value and does not reload the page. Only a later attach reads it.
     */
    public void changeUrl(final String url) {
        this.url= url;
    }
}
