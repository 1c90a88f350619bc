/*
 * Drives one article screen. attach stores the view and builds cookie and style settings from the
 * Firebase data holder. It then asks the view to set up its web view, and only if that succeeds
 * does it track the read and load the content. attach also registers a receiver for font-size
 * broadcasts, which detach removes again. Clicks are routed to close, share or font change. attach
 * must run before any click, because the view field is set only there.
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
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.ArticleDetailsProperties;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.article.articlefont.ArticleFontType;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.net.URL;

public class ArticlePresenter implements Presenter<ArticleView> {

    private ArticleView view;
    private BroadcastReceiver broadcastReceiver;
    public String articleType;
    private String articleId;
    private String articleTitle;
    private final String articleModificationDate;
    private final String ressortTitle;
    private String articlePublishDate;
    private final String pushUrl;
    private String articleUrl;
    private String shareUrl;
    /**
     * Only stored here and read back through its getter and setter; nothing else in this class
     * reads or changes it.
     */
    private boolean isArticleFontSizeHandledOnInitialLoad = false;
    /**
     * Null until attach builds it. It is passed to the view only when a push URL is opened.
     */
    private ConfigurationManager.ArticleStylesConfig articleStylesConfig;


    ArticlePresenter(
            String articleId,
            String articleTitle,
            String articleType,
            String articlePublishDate,
            String articleModificationDate,
            String ressortTitle,
            String pushUrl,
            String articleUrl,
            String shareUrl){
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

    /**
     * A non-empty push URL wins over the article URL. An empty push URL falls through to the
     * article URL. If both are missing, nothing loads, but the read is still tracked.
     */
    private void load() {
        trackArticle();
        if (pushUrl!=null && !pushUrl.isEmpty()){
            view.openPushUrl(pushUrl, articleStylesConfig);
        }else if(articleUrl !=null){
            view.loadArticle(articleUrl);
        }
    }

    public static String replaceArticleShareUrl(String defaultValue){
        String shareUrl = defaultValue;

        try {
            ArticleDetailsProperties articleDetailsProperties = App.getFirebaseDataHolder().config.articleDetailsProperties;
            if (articleDetailsProperties != null) {
                if (articleDetailsProperties.getArticleShare() != null) {
                    String shareUrlScheme = articleDetailsProperties.getArticleShare().getCustomShareScheme();
                    String shareUrlHost = articleDetailsProperties.getArticleShare().getCustomShareHost();
                    // The rewrite runs only when the host is non-empty. The scheme is not checked
                    // first, so a scheme the URL class rejects throws inside the try, and the
                    // default survives.
                    if (shareUrlHost != null && !shareUrlHost.isEmpty()) {
                        URL articleShareUrl = new URL(shareUrl);
                        // getPort gives -1 when the original has no explicit port, and the
                        // constructor treats -1 as the scheme's default port.
                        shareUrl = new URL(shareUrlScheme, shareUrlHost, articleShareUrl.getPort(), articleShareUrl.getFile()).toString();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return shareUrl;
    }

    /**
     * Sends one "artikel_lesen" event with the field values current at load time. Setters called
     * later do not change what was already tracked.
     */
    private void trackArticle(){
        Bundle trackOptions = new Bundle();
        trackOptions.putString("artikel_id", articleId);
        trackOptions.putString("artikel_title", articleTitle);
        trackOptions.putString("artikel_type", articleType);
        trackOptions.putString("artikel_pubdate", articlePublishDate);
        trackOptions.putString("artikel_modification", articleModificationDate);
        trackOptions.putString("artikel_ressort", ressortTitle);
        App.getComponent().getDataModule().getTrackingRepository().trackEvent("ArticleScreen", "artikel_lesen", trackOptions);
    }


    @Override
    public void attach(ArticleView view) {
        this.view = view;

        FirebaseDataHolder data = App.getFirebaseDataHolder();

        ConfigurationManager.CookieConfig cookieConfig = new ConfigurationManager.CookieConfig(
                data.config.cookieDomain,
                data.config.userStatusTrackingCookie,
                data.config.cookieDomains,
                data.config.debugCookieDomains,
                data.config.userDataCookiesEnabled,
                data.config.customCookies);

        articleStylesConfig = new ConfigurationManager.ArticleStylesConfig(data.style.articleView);

        // The view decides whether its setup is valid. When it returns false, neither tracking nor
        // loading happens, but the font receiver below is still registered.
        boolean configurationsAreValid = view.setWebViewConfigsAndInit(
                data.config.userAgent,
                cookieConfig
        );

        if(configurationsAreValid) {
            load();
        }

        // Re-applies the stored font size whenever it is changed
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Falls back to the Medium value when no size is stored. The stored long is
                // narrowed to int for the view.
                long articleFontSize = App.getComponent().getDataModule().getSharedPreferencesModule().getLongSynchronously("key_article_font_size", ArticleFontType.Medium.getVal());
                view.setArticleFontSize((int)articleFontSize);
            }
        };
        // Android 13 (TIRAMISU) and later accept an export flag when registering. Marking the
        // receiver not exported limits delivery to broadcasts sent from inside this app.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(this.broadcastReceiver, new IntentFilter("pp_article_change_font_size"), Context.RECEIVER_NOT_EXPORTED);

        } else {
            App.getApplication().registerReceiver(this.broadcastReceiver, new IntentFilter("pp_article_change_font_size"));
        }
    }

    @Override
    public void detach() {
        // The null check lets detach run without a prior attach or run twice. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if(broadcastReceiver != null){
            App.getApplication().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public void setArticleType(String articleType){this.articleType = articleType;}

    public boolean isArticleFontSizeHandledOnInitialLoad() {
        return isArticleFontSizeHandledOnInitialLoad;
    }

    public void setArticleFontSizeHandledOnInitialLoad(boolean articleFontSizeHandledOnInitialLoad) {
        isArticleFontSizeHandledOnInitialLoad = articleFontSizeHandledOnInitialLoad;
    }

    protected void trackRessort(){
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Artikelseite");
    }

    /**
     * Dispatches on the id of the clicked element and ignores unknown ids. The parameter shadows
     * the view field, so the screen is reached through this.view.
     */
    @Override
    public void onClick(Clickable view) {
        switch (view.id) {
            case R.id.back_click_area:
                this.view.close();
                break;
            case R.id.share_click_area:
                // The rewrite runs on every click, so each share uses the config current at that
                // moment.
                this.view.shareUrl(replaceArticleShareUrl(shareUrl));
                break;
            case R.id.font_change_click_area:
                this.view.changeArticleFontSize();
                break;
        }
    }

    public void setArticlePublishDate(String articlePublishDate) {
        this.articlePublishDate = articlePublishDate;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
