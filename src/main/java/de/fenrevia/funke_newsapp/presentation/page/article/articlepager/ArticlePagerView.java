/*
 * Callbacks through which the article pager presenter draws pages, updates the counter and
 * bookmark state, shows the tooltip and limit errors, and passes toolbar actions such as font
 * change, sharing and bookmarking to the UI.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import de.fenrevia.funke_newsapp.presentation.model.articlepager.ArticlePagerViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

interface ArticlePagerView extends PresenterView {
    void changeFontForArticle(int articlePosition);

    void shareUrl(String url);

    void updateArticleCounter(int articlePosition);

    void showError();

    void close();

    /**
     * showFeedback is true for user toggles and false for silent reloads.
     */
    void onBookmarkStatusChanged(boolean isBookmarked, boolean showFeedback);

    void draw(ArticlePagerViewModel articlePagerViewModels);

    void showToolTip();

    void closeTooltip();

    void shareArticleUrl();

    void bookmarkArticle();

    void onBookmarkMaxSizeReachedError(String maxItemReachedMessage);

    void reloadBookmarkStatus();
}
