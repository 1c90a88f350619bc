/*
 * Operations the article web page exposes to UrlPresenter.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article;

import de.fenrevia.funke_newsapp.presentation.model.article.ArticleViewData;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

interface UrlView extends PresenterView {
    /**
     * The returned boolean decides whether UrlPresenter goes on to track and load the article.
     */
    boolean setWebViewConfigsAndInit(String customUserAgentAdd, ConfigurationManager.CookieConfig cookieConfig);

    void draw(ArticleViewData model);

    void openPushUrl(String url, ConfigurationManager.ArticleStylesConfig articleStylesConfig);

    void loadArticle(String completeUrl);

    void showProgresBar();

    void hideProgresBar();

    void close();

    void shareUrl(String shareUrl);

    void changeArticleFontSize();

    /**
     * UrlPresenter passes the stored ArticleFontType value here, not a percentage.
     */
    void setArticleFontSize(int fontSizePercentage);
}
