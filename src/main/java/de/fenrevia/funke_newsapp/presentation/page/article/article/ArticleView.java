/*
 * Declares the callbacks the article presenter drives on its screen: web view setup, URL loading,
 * sharing, closing and font-size changes. The progress and draw methods are not called by that
 * presenter.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.article;

import de.fenrevia.funke_newsapp.presentation.model.article.ArticleViewData;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

interface ArticleView extends PresenterView {

    void showProgresBar();

    void hideProgresBar();

    void draw(ArticleViewData articleViewData);

    /**
     * Returns whether setup succeeded. The presenter tracks and loads the article only when this
     * returns true.
     */
    boolean setWebViewConfigsAndInit(String userAgent,
                                     ConfigurationManager.CookieConfig cookieConfig);

    void openPushUrl(String pushUrl, ConfigurationManager.ArticleStylesConfig articleStylesConfig);

    void loadArticle(String path);

    void shareUrl(String shareUrl);

    void close();

    void changeArticleFontSize();

    void setArticleFontSize(int articleFontSize);
}
