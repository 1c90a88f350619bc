/*
 * Keeps the list of ResortPager entries behind the pager and builds a fragment for a position only
 * when the pager asks for one. The lookup helpers return null outside the list, while getItem and
 * getCount read the list directly. enrichArticleData swaps a card into the matching entries of
 * that same list.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.fenrevia.funke_newsapp.data.app.model.resortpager.ResortPager;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ResortPagerData;
import de.fenrevia.funke_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per ResortPager: an article page, a paywall teaser page or a push article page.
 */
class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    private List<ResortPager> data = new ArrayList<>();

    ArticlePagerAdapter(FragmentManager fragmentManager, ArticlePagerPresenter presenter) {
        // With this behavior only the shown page's fragment is resumed; the neighbouring pages the
        // pager keeps ready stay at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    void setData(List<ResortPager> data) {
        // A null list becomes empty, so getCount returns 0 instead of failing. A non-null list is
        // kept as given, not copied.
        this.data = data == null ? new ArrayList<>() : data;
    }

    ResortPager getRessortPager(int position) {
        // Bounds check. For example, position 3 in a list of three entries returns null instead of
        // throwing.
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    ArticleCard getArticleCard(int position) {
        ResortPager resortPager = getRessortPager(position);
        return resortPager == null ? null : resortPager.getArticleCard();
    }

    String getArticleTitle(int position) {
        ResortPager resortPager = getRessortPager(position);
        return resortPager == null ? null : resortPager.getArticleTitle();
    }

    /**
     * Puts the enriched card on the page that shows the same article.
     */
    void enrichArticleData(ArticleCard articleCard) {
        // Without an article id no page can be matched, so the card is dropped.
        if (articleCard == null || articleCard.articleId == null) {
            return;
        }
        // Every entry with that article id gets the card, not only the first one.
        for (ResortPager resortPager : data) {
            if (articleCard.articleId.equals(resortPager.getArticleId())) {
                resortPager.setArticleCard(articleCard);
            }
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ResortPager resortPager = data.get(position);
        ResortPagerData resortPagerData = resortPager.getResortPagerData();
        // The checks run in order: article data wins over paywall data. The push branch runs only
        // when both are absent.
        if (resortPagerData != null) {
            return ArticleFragment.Companion.newInstance(resortPagerData.getArticleCard(), resortPagerData.getResortId(),
                    resortPagerData.getResortTitle(), position, resortPagerData.getShowPaywall());
        }
        PaywallTeaserData paywallData = resortPager.getPaywallData();
        if (paywallData != null) {
            // The share url falls back to null when the teaser has no card.
            String shareUrl = paywallData.articleCard != null ? paywallData.articleCard.shareUrl : null;
            PaywallFragment paywallFragment = PaywallFragment.newInstance(paywallData.articleId, paywallData.articleTopic,
                    paywallData.articleTitle, shareUrl, position);
            // Added to the arguments that newInstance built, so the paywall page also receives the
            // entry's push data.
            paywallFragment.requireArguments().putParcelable(PaywallFragment.PUSH_NOTIFICATION_DATA, resortPager.getPushNotificationData());
            return paywallFragment;
        }
        return ArticleFragment.Companion.newInstanceForPush(resortPager.getResortPagerPushData().getNotificationData());
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
