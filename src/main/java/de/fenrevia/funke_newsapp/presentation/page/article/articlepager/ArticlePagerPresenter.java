/*
 * Builds the list of article pages for a swipeable article pager and hands it to the view as a
 * model with a start position. The pages come from one of several sources. A push notification
 * yields a single page. The special bookmarks and read-articles ids load cards through their own
 * presenters. Search mode runs a search with the URL-encoded text, and otherwise the ressorts
 * passed in are used. Whether a premium page gets a paywall depends on the subscription, trial and
 * app-subscription fields, so those must be set before pages are built. Pages built earlier keep
 * their flags until a rebuild. The presenter also handles toolbar clicks, bookmark toggling and
 * pager tracking.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import android.content.Intent;
import android.os.Bundle;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.PushNotificationData;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.funke_newsapp.data.app.model.resortpager.ResortPager;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerPushData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.data.app.model.user.User;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.model.articlepager.ArticlePagerViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarkService;
import de.fenrevia.funke_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarkEventListener;
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesPresenter;
import de.fenrevia.funke_newsapp.util.Util;
import de.fenrevia.funke_newsapp.util.bottomsheet.SearchHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ArticlePagerPresenter implements Presenter<ArticlePagerView>, ArticlePagerViewGroup.OnPageChangeListener {
    private final BookmarkService bookmarkService = new BookmarkService();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Defaults to expired, so before any login callback a premium page counts as locked unless the
     * subscription or app-subscription flag is set.
     */
    boolean isTrialExpired = true;
    boolean isUserLoggedIn = false;
    boolean isUserSubscribed = false;
    FirebaseConfigArticleFont firebaseConfigArticleFont;
    boolean userHasAppAbo = false;
    public boolean isSpinnerActive;
    private boolean isSearch = false;
    /**
     * Sent with trial tracking in handleUserLoggedIn, so setTrialDaysLeft must run before it for a
     * non-zero value to be tracked.
     */
    private int daysUntilTrialEnd = 0;
    /**
     * Non-null means the pager was opened from a push; see isPagerOpenedForPushHandling.
     */
    private PushNotificationData pushNotificationData;
    private User user;
    private ArticlePagerView view;
    private final List<Ressort> ressorts;
    /**
     * Holds the constructor's activeArticleId. It is compared against the bookmarks and
     * read-articles ids, or used as the search text in search mode.
     */
    private final String ressortId;
    private final TrackingRepository trackingRepository;
    private final SharedPreferencesModule sharedPreferencesModule;
    private final boolean isPaywallDisabled;
    /**
     * Updated by onPageSelected and used as the start index of every drawn model and for font
     * changes.
     */
    public int articlePosition;
    /**
     * Cached page list, null until first built; handleRessort draws only while it is still null.
     */
    private List<ResortPager> resortPagersList;
    /**
     * Set to 1 for a subscription or app subscription and to 0 for trial or free users.
     */
    int userStatusTrackingCookieValue;

    public ArticlePagerPresenter(TrackingRepository trackingRepository,
                                 SharedPreferencesModule sharedPreferencesModule, String activeArticleId,
                                 int articlePosition, PushNotificationData pushNotificationData,
                                 List<Ressort> ressort, boolean isSearch, boolean isPaywallDisabled) {
        this.isSearch = isSearch;
        this.trackingRepository = trackingRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.ressortId = activeArticleId;
        this.articlePosition = articlePosition;
        this.pushNotificationData = pushNotificationData;
        // A null list becomes empty so the builders can iterate without checks.
        this.ressorts = ressort == null ? new LinkedList<>() : ressort;
        this.isPaywallDisabled = isPaywallDisabled;
    }

    /**
     * Returns the cached list unless forced. Otherwise it rebuilds and caches it: with the
     * ressorts block disabled only the first ressort's cards become pages, otherwise the cards of
     * all ressorts are concatenated in order. Empty data caches an empty list, which later
     * unforced calls return as is.
     */
    private List<ResortPager> createResortPager(List<Ressort> data, boolean forceIfListIsEmpty) {
        if (resortPagersList != null && !forceIfListIsEmpty) {
            return resortPagersList;
        }

        resortPagersList = new ArrayList<>();

        if (!Util.isRessortsBlockEnabled()) {
            if (data.size() > 0) {
                Ressort ressort = data.get(0);
                createRessortPager(resortPagersList, ressort);
            }
        } else {
            for (Ressort ressort : data) {
                createRessortPager(resortPagersList, ressort);
            }
        }

        return resortPagersList;
    }

    private void createResortPagerForPushAndLoad() {
        List<ResortPager> resortPagers = new ArrayList<>();
        // Non-short-circuit | on booleans gives the same result as ||. Access is granted if any
        // operand holds; for example a trial that is not expired makes !isTrialExpired true, so
        // the full push page is shown.
        if (isUserSubscribed | !isTrialExpired | userHasAppAbo) {
            resortPagers.add(new ResortPager(new ResortPagerPushData(pushNotificationData)));
        } else{
            // Without access, a premium push article becomes an ordinary page with the paywall on
            // and an empty ressort id and title. This method only runs when pushNotificationData
            // is non-null.
            if (pushNotificationData.isPremium()) {
                resortPagers.add(new ResortPager(new ResortPagerData(pushNotificationData.getArticleCard(), "", "", true)));
            } else {
                resortPagers.add(new ResortPager(new ResortPagerPushData(pushNotificationData)));
            }
        }
        // Position 0 because the push pager holds exactly one page.
        ArticlePagerViewModel model = new ArticlePagerViewModel(resortPagers, 0);
        view.draw(model);
    }

    /**
     * The local list shadows the cache field, so this builds a fresh list and leaves the cached
     * one unchanged. In search mode the passed cards are used; otherwise they are ignored in
     * favour of the ressorts' own cards, which is why the non-search caller passes null.
     */
    private List<ResortPager> createResortPagerToShowPayWallForLinkedArticle(List<Ressort> data, List<ArticleCard> articleCards, String ressortId, String ressortTitle, String articleID) {
        ArrayList<ResortPager> resortPagersList = new ArrayList<>();

        if (isSearch) {
            createRessortPagerToShowPayWallForLinkedArticle(resortPagersList, articleCards, ressortId, ressortTitle, articleID);
        } else {
            if (!Util.isRessortsBlockEnabled()) {
                if (data.size() > 0) {
                    Ressort ressort = data.get(0);
                    createRessortPagerToShowPayWallForLinkedArticle(resortPagersList, ressort.articleCards, ressort.id, ressort.title, articleID);
                }
            } else {
                for (Ressort ressort : data) {
                    createRessortPagerToShowPayWallForLinkedArticle(resortPagersList, ressort.articleCards, ressort.id, ressort.title, articleID);
                }
            }
        }

        return resortPagersList;
    }

    /**
     * Each card becomes one page, in order. Example: a premium card with no subscription, an
     * expired trial and no app subscription gives showPaywall = !(false|false|false) = true,
     * unless the paywall is disabled.
     */
    private void createRessortPager(List<ResortPager> resortPagersList, Ressort ressort) {
        for (ArticleCard artilecCard : ressort.articleCards) {
            if (artilecCard.isPremium) {
                boolean showPaywall = false;
                // avoid showing PaywallOverlay when isPaywallDisabled
                if (!isPaywallDisabled) {
                    showPaywall = !(isUserSubscribed | !isTrialExpired | userHasAppAbo);
                }
                resortPagersList.add(new ResortPager(new ResortPagerData(artilecCard, ressort.id, ressort.title, showPaywall)));
            } else {
                resortPagersList.add(new ResortPager(new ResortPagerData(artilecCard, ressort.id, ressort.title, false)));
            }
        }
    }

    /**
     * The card whose id equals articleID becomes a paywall teaser page, whose logged-in flag is
     * user != null. Other premium cards get the paywall from access state alone; isPaywallDisabled
     * is not consulted here.
     */
    private void createRessortPagerToShowPayWallForLinkedArticle(List<ResortPager> resortPagersList, List<ArticleCard> articleCards, String ressortId, String ressortTitle, String articleID) {
        for (ArticleCard artilecCard : articleCards) {
            if (artilecCard.id.equals(articleID)) {
                resortPagersList.add(new ResortPager(new PaywallTeaserData(artilecCard, ressortId, artilecCard.id,
                        artilecCard.pictureUrl, artilecCard.topic, artilecCard.title, user != null, true), null));
            } else {
                if (artilecCard.isPremium) {
                    boolean showPaywall = !(isUserSubscribed | !isTrialExpired | userHasAppAbo);
                    resortPagersList.add(new ResortPager(new ResortPagerData(artilecCard, ressortId, ressortTitle, showPaywall)));
                } else {
                    resortPagersList.add(new ResortPager(new ResortPagerData(artilecCard, ressortId, ressortTitle, false)));
                }
            }
        }
    }

    /**
     * Wraps the single ressort in a list and goes through the cache. A later callback after the
     * first build therefore redraws the list built first.
     */
    private void handleBookmarksRessort(Ressort ressort) {
        LinkedList<Ressort> data = new LinkedList<>();
        data.add(ressort);

        List<ResortPager> viewmodels = createResortPager(data, false);
        ArticlePagerViewModel model = new ArticlePagerViewModel(viewmodels, articlePosition);
        view.draw(model);
    }

    private void handleSearchRessort(RootRessort ressort) {
        List<ResortPager> viewmodels = createResortPager(ressort.ressorts, false);
        ArticlePagerViewModel model = new ArticlePagerViewModel(viewmodels, articlePosition);
        view.draw(model);
    }

    private void maybeShowToolTip() {
        // The flag is written when the tooltip close button is clicked in onClick.
        boolean hideToolTip = sharedPreferencesModule.getBooleanSynchronously("HIDE_TOOLTIP_IN_ARTICLE_PAGER");

        // The tooltip is never shown for a push-opened pager.
        if (!isPagerOpenedForPushHandling() && !hideToolTip) {
            view.showToolTip();
        }
    }

    @Override
    public void attach(ArticlePagerView view) {
        this.view = view;
        // Tracking goes through the app component's repository rather than the injected
        // trackingRepository.
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Artikelpager");
        maybeShowToolTip();
    }

    @Override
    public void detach() {
        compositeDisposable.dispose();
        // onPageScrolled and reloadBookmarkStatus check the view for null; the other drawing paths
        // assume it is attached.
        view = null;
    }

    /**
     * Picks the page source: bookmarks id, read-articles id, search mode, or else the ressorts
     * given to the constructor.
     */
    void getRessort() {
        if (ressortId != null && ressortId.equals("bookmarksRessortId")) {
            BookmarksPresenter presenter = new BookmarksPresenter();
            // The listener receives the fetched cards; they are copied into a new list and wrapped
            // in a ressort carrying the same special id.
            presenter.attach(articleCards -> {
                handleBookmarksRessort(new Ressort("bookmarksRessortId", "", "", "", new ArrayList<>(articleCards), isPaywallDisabled));
            });
            presenter.fetchBookmarks();
        } else if (ressortId != null && ressortId.equals("readArticlesRessortId")) {
            ReadArticlesPresenter presenter = new ReadArticlesPresenter();
            presenter.attach(articleCards -> {
                handleBookmarksRessort(new Ressort("readArticlesRessortId", "", "", "", new ArrayList<>(articleCards), isPaywallDisabled));
            });
            presenter.fetchReadArticles();
        } else if (isSearch) {
            try {
                // URLEncoder.encode declares a checked exception; if anything in this block
                // throws, it is printed and nothing is drawn.
                String encodedSearchText = URLEncoder.encode(ressortId, "UTF-8");
                SearchHelper.INSTANCE.search(encodedSearchText, ressort -> {
                    // A null search result leaves the pager undrawn.
                    if (ressort != null) {
                        handleSearchRessort(ressort);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            handleRessort();
        }
    }

    /**
     * Toggles the bookmark: it removes the article if bookmarked, adds it if the limit allows, and
     * otherwise shows the limit message. Cards with an empty title or teaser text are ignored.
     * Each change broadcasts actionSetBookmarks restricted to this app's package, updates the view
     * with feedback shown, and posts a bookmark change event.
     */
    public void handleBookmarkAction(ArticleCard articleCard, String url) {
        if (articleCard.title.isEmpty() || articleCard.teaserText.isEmpty()) {
            return;
        }

        if (bookmarkService.isBookmarked(articleCard.articleId, articleCard.articleUrl)) {
            bookmarkService.removeArticle(articleCard.articleId, "Footer", false, "Article", "", "");
            App.getApplication().sendBroadcast(new Intent("actionSetBookmarks").setPackage(App.getApplication().getPackageName()));
            view.onBookmarkStatusChanged(false, true);

            BookmarkEventListener.INSTANCE.postBookmarkChange(null, false, articleCard.articleId,
                    false, false, false);

        } else if (BookmarksPresenter.Companion.canAddBookMarks()) {
            bookmarkService.addArticle(url, articleCard, "Footer", false, "Article", "", "");
            App.getApplication().sendBroadcast(new Intent("actionSetBookmarks").setPackage(App.getApplication().getPackageName()));
            view.onBookmarkStatusChanged(true, true);

            BookmarkEventListener.INSTANCE.postBookmarkChange(null, true, articleCard.articleId,
                    false, false, false);
        } else {
            view.onBookmarkMaxSizeReachedError(BookmarksPresenter.Companion.getMaxItemReachedMessage());
        }
    }

    /**
     * Draws only on the first build; once the cache exists this does nothing, and refreshContent
     * is the way to force a rebuild.
     */
    void handleRessort() {
        if (resortPagersList == null) {
            List<ResortPager> viewmodels = createResortPager(ressorts, false);
            ArticlePagerViewModel model = new ArticlePagerViewModel(viewmodels, articlePosition);
            view.draw(model);
        }
    }

    /**
     * The login state is stored before the pages are built so their paywall flags reflect it;
     * tracking follows afterwards.
     */
    void handleUserLoggedIn(User user, boolean isTrialExpired) {
        this.user = user;
        isUserLoggedIn = true;
        isUserSubscribed = user.isSubscribed;
        this.isTrialExpired = isTrialExpired;

        if (isPagerOpenedForPushHandling()) {
            createResortPagerForPushAndLoad();
        } else {
            getRessort();
        }

        // Precedence is subscription, then an active trial, then free.
        if (isUserSubscribed) {
            userStatusTrackingCookieValue = 1;
            trackingRepository.trackUserPaymentStatus("pass");
        } else if (!isTrialExpired) {
            userStatusTrackingCookieValue = 0;
            trackingRepository.trackUserTrialStatus(daysUntilTrialEnd);
        } else {
            userStatusTrackingCookieValue = 0;
            trackingRepository.trackUserPaymentStatus("free");
        }

    }

    /**
     * isTrialExpired and userHasAppAbo keep their earlier values and still count in the paywall
     * decisions.
     */
    void handleUserNotLoggedIn() {
        isUserLoggedIn = false;
        isUserSubscribed = false;

        if (isPagerOpenedForPushHandling()) {
            createResortPagerForPushAndLoad();
            return;
        }

        getRessort();
    }

    protected boolean isPagerOpenedForPushHandling() {
        return pushNotificationData != null;
    }

    @Override
    public void onClick(Clickable clickable) {
        // Ids not listed here are ignored.
        switch (clickable.id){
            case R.id.back_click_area:
                view.close();
                break;
            case R.id.font_change_click_area:
                view.changeFontForArticle(articlePosition);
                break;
            case R.id.tooltip_close:
                sharedPreferencesModule.putBooleanSynchronously("HIDE_TOOLTIP_IN_ARTICLE_PAGER", true);
                view.closeTooltip();
                break;
            case R.id.share_click_area:
                view.shareArticleUrl();
                break;
            case R.id.btn_bookmark_article:
                view.bookmarkArticle();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

        // Only state value 2 sends a swipe tracking event; other states are not tracked.
        if (state == 2) {
            Bundle trackingBundle = new Bundle();
            trackingBundle.putString("swipe", "articlePager");
            App.getComponent().getDataModule().getTrackingRepository().trackEvent("ArticleScreen", "swipe", trackingBundle);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if(view != null) {
            // The counter is 1-based: position 0 shows 1.
            view.updateArticleCounter(position + 1);
        }
    }

    @Override
    public void onPageSelected(int articlePosition) {
        // Stored so that font changes and redraws start from the selected page; the view then
        // re-reads that page's bookmark state.
        this.articlePosition = articlePosition;
        view.reloadBookmarkStatus();
    }

    void refreshContent() {
        // The forced rebuild ignores the cache, so paywall flags reflect the current user state.
        List<ResortPager> pagers = createResortPager(ressorts, true);
        ArticlePagerViewModel model = new ArticlePagerViewModel(pagers, articlePosition);
        view.draw(model);
    }

    public void reloadBookmarkStatus(String articleId, String articleUrl) {
        if (view != null) {
            // Passes showFeedback as false, so the status is updated silently.
            view.onBookmarkStatusChanged(bookmarkService.isBookmarked(articleId, articleUrl), false);
        }
    }

    void setSpinnerActive(boolean isSpinnerOnScreen) {
        this.isSpinnerActive = isSpinnerOnScreen;
    }

    void setTrialDaysLeft(int trialDaysLeft) {
        this.daysUntilTrialEnd = trialDaysLeft;
    }

    /**
     * Only true triggers tracking. Nothing is redrawn, so pages built earlier keep their flags
     * until the next build.
     */
    void setUserAppAboStatus(boolean userHasAppAbo) {
        this.userHasAppAbo = userHasAppAbo;
        if (userHasAppAbo) {
            userStatusTrackingCookieValue = 1;
            trackingRepository.trackUserPaymentStatus("abo");
        }
    }

    /**
     * Acts only when the page has ressort data. In search mode it gathers the cards from the
     * current pages and takes the ressort id and title of the last page that has a card. The whole
     * page list is replaced by the teaser version while the cached list stays unchanged.
     */
    public void showPaywallForLinkedArticle(ResortPager resortPager, List<ResortPager> resortPagers) {
        if (resortPager.getResortPagerData() != null) {
            List<ResortPager> resortPagersPayWall;
            if (isSearch) {
                List<ArticleCard> articleCards = new ArrayList<>();
                String ressortId = "";
                String ressortTitle = "";
                for (ResortPager resortPagerArticle : resortPagers) {
                    if (resortPagerArticle != null && resortPagerArticle.getResortPagerData() != null && resortPagerArticle.getResortPagerData().getArticleCard() != null) {
                        articleCards.add(resortPagerArticle.getResortPagerData().getArticleCard());
                        ressortId = resortPagerArticle.getResortPagerData().getResortId();
                        ressortTitle = resortPagerArticle.getResortPagerData().getResortTitle();
                    }
                }
                resortPagersPayWall = createResortPagerToShowPayWallForLinkedArticle(ressorts, articleCards, ressortId, ressortTitle, resortPager.getResortPagerData().getArticleCard().articleId);
            } else {
                resortPagersPayWall = createResortPagerToShowPayWallForLinkedArticle(ressorts, null, "", "", resortPager.getResortPagerData().getArticleCard().articleId);
            }

            ArticlePagerViewModel model = new ArticlePagerViewModel(resortPagersPayWall, articlePosition);
            view.draw(model);
        }
    }

    /**
     * Shares are tracked with the content type artikel.
     */
    void trackShare(String url) {
        trackingRepository.trackShare(url, "artikel");
    }
}
