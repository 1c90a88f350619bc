/*
 * Presenter for a web-based article page. On attach it builds cookie and style settings from the
 * Firebase data holder and asks the view to set up its web view. If that set-up returns true, it
 * sends a tracking event and loads the push URL or the article URL. It also registers a receiver
 * for the font-size broadcast sent by ArticleFontManagePresenter; detach unregisters it. Clicks
 * close the page, open the font screen, or share a URL rewritten by replaceArticleShareUrl.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.ArticleDetailsProperties;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontManagePresenter;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontType;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.net.URL;

public class UrlPresenter implements Presenter<UrlView> {
	private BroadcastReceiver broadcastReceiver;
    private UrlView view;
    public String articleTitle;
    public String articleType;
    private String articleId;
    private String articlePublishDate;

    private ConfigurationManager.ArticleStylesConfig articleStylesConfig;

    /**
     * Only read and written through its accessors. The presenter itself never changes this flag
     * after construction.
     */
    private boolean isArticleFontSizeHandledOnInitialLoad = false;

    private String articleUrl;
    /**
     * The push URL, section title and modification date are fixed at construction. The other
     * article fields have setters, but load runs only from attach, so setter calls made after
     * attach change what is loaded and tracked only if the presenter is attached again.
     */
    private final String pushUrl;
    private final String ressortTitle;
    private final String articleModificationDate;

    /**
     * Kept in its raw form. It is rewritten on each share click, so the current Firebase share
     * settings apply at click time.
     */
    private String shareUrl;

    UrlPresenter(String articleId, String articleTitle, String articleType, String articlePublishDate, String articleModificationDate, String ressortTitle, String pushUrl, String articleUrl, String shareUrl) {

        this.articleId = articleId;
        this.articleTitle = articleTitle;
        this.articleType = articleType;
        this.articlePublishDate = articlePublishDate;

        this.articleModificationDate = articleModificationDate;
        this.ressortTitle = ressortTitle;
        this.pushUrl = pushUrl;
        this.articleUrl = articleUrl;
        this.shareUrl = shareUrl;

    }

    @Override
    public void attach(UrlView view) {
        this.view = view;

        // fdh.config and fdh.style are dereferenced without null checks, so the data holder must
        // be populated before the presenter is attached.
        FirebaseDataHolder fdh = App.getFirebaseDataHolder();
        ConfigurationManager.CookieConfig cookieConfig = new ConfigurationManager.CookieConfig(
                fdh.config.cookieDomain,
                fdh.config.userStatusTrackingCookie,
                fdh.config.cookieDomains,
                fdh.config.debugCookieDomains,
                fdh.config.userDataCookiesEnabled,
                fdh.config.customCookies );

        articleStylesConfig = new ConfigurationManager.ArticleStylesConfig(fdh.style.articleView);

        // Nothing is tracked or loaded when the view reports that set-up failed. The font receiver
        // below is still registered in that case.
        if (this.view.setWebViewConfigsAndInit(fdh.config.userAgent, cookieConfig)) {
           load();
        }

        // Reads the value that ArticleFontManagePresenter.onSave stores under the same key,
        // defaulting to Medium (1). The enum value (0, 1 or 2) is narrowed from long to int and
        // passed to the view.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent i) {
	            SharedPreferencesModule s = App.getComponent().getDataModule().getSharedPreferencesModule();
	            long articleFontType = s.getLongSynchronously("key_article_font_size", ArticleFontType.Medium.getVal());
                view.setArticleFontSize((int) articleFontType);
            }
        };
        // From API level 33 the receiver is registered as not exported, so only broadcasts from
        // inside the app reach it. Older levels use the overload without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            App.getApplication().registerReceiver(broadcastReceiver, new IntentFilter(ArticleFontManagePresenter.ACTION_CHANGE_FONT_SIZE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.getApplication().registerReceiver(broadcastReceiver, new IntentFilter(ArticleFontManagePresenter.ACTION_CHANGE_FONT_SIZE));
        }
    }

    protected void trackRessort() {
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Artikelseite");
    }

    /**
     * Tracking always runs before loading. A non-null, non-empty push URL wins over the article
     * URL. For example, pushUrl "" with articleUrl set loads the article, while pushUrl null and
     * articleUrl null loads nothing.
     */
    private void load() {
        trackArticle();
        if (pushUrl != null && !pushUrl.isEmpty()) {
            view.openPushUrl(pushUrl, articleStylesConfig);
        } else {
            if (articleUrl != null) {
                view.loadArticle(articleUrl);
            }
        }
    }

    @Override
    public void detach() {
    	// The null check and reset let detach run more than once, or without attach, without
    	// unregistering the same receiver twice, which Android rejects with an exception.
    	if (broadcastReceiver != null) {
            App.getApplication().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onClick(Clickable clickable) {
        int id = clickable.id;
        if (id == R.id.back_click_area) {
            view.close();
	    } else if (id == R.id.font_change_click_area) {
	        view.changeArticleFontSize();
	    } else if (id == R.id.share_click_area) {
            view.shareUrl(UrlPresenter.replaceArticleShareUrl(this.shareUrl));
        }
    }

    public static String replaceArticleShareUrl(String url) {
	try {
	    FirebaseDataHolder fdh = App.getFirebaseDataHolder();
	    ArticleDetailsProperties adp = fdh.config.articleDetailsProperties;
	    if (adp != null && adp.getArticleShare() != null) {
	        String scheme = adp.getArticleShare().getCustomShareScheme();
	        String host = adp.getArticleShare().getCustomShareHost();

	        if (host != null && !host.isEmpty()) {
	            URL originalUrl = new URL(url);
	            URL newUrl = new URL(scheme, host, originalUrl.getPort(), originalUrl.getFile());

	            return newUrl.toString();
	        }
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return url;
    }

    /**
     * Sends one "artikel_lesen" event carrying the six article fields. Null fields are passed into
     * the Bundle as they are.
     */
    private void trackArticle() {

        Bundle params = new Bundle();
        params.putString("artikel_id", articleId);
        params.putString("artikel_title", articleTitle);
        params.putString("artikel_type", articleType);
        params.putString("artikel_pubdate", articlePublishDate);
        params.putString("artikel_modification", articleModificationDate);
        params.putString("artikel_ressort", ressortTitle);

	    App.getComponent().getDataModule().getTrackingRepository().trackEvent("ArticleScreen", "artikel_lesen", params);
    }

    public String getArticleId() {
        return articleId;
    }

    public boolean isArticleFontSizeHandledOnInitialLoad() {
        return isArticleFontSizeHandledOnInitialLoad;
    }

    public void setArticleFontSizeHandledOnInitialLoad(boolean isArticleFontSizeHandledOnInitialLoad) {
        this.isArticleFontSizeHandledOnInitialLoad = isArticleFontSizeHandledOnInitialLoad;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setArticlePublishDate(String articlePublishDate) {
        this.articlePublishDate = articlePublishDate;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
