/*
 * Serves ressort lists for a path according to a DataSourceStrategy: cache only, server only, or
 * cache first with the server as fallback. Server results pass through RessortCache.save, which
 * may persist them. getResortsFromRootResort then reshapes them into either one ressort per block
 * or one merged ressort, depending on the Firebase config. Article cards are copied with their
 * ressort's title and optionally sorted with ArticleComparator.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.presentation.page.article.ArticleComparator;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class RessortRepository {

    private final RessortCloud cloud;
    private final RessortCache cache;

    public RessortRepository(RessortCache cache, RessortCloud cloud) {
        this.cache = cache;
        this.cloud = cloud;
    }


    public Single<List<Ressort>> fetchResort(DataSourceStrategy strategy, String ressortPath) {

        // Any strategy other than CLOUD_ONLY and CACHE_ONLY falls through to cache first.
        if (strategy.equals(DataSourceStrategy.CLOUD_ONLY)) {
           return getRessortFromServerAndCache(ressortPath);
        } else if (strategy.equals(DataSourceStrategy.CACHE_ONLY)) {
            return getRessortFromCacheOnly(ressortPath);

        } else {
            return getRessortFromCacheFirst(ressortPath);
        }

    }





    private Single<List<Ressort>> getRessortFromServerAndCache(String ressortPath) {
        ThreadingModule threading = App.getComponent().getThreadingModule();
        // The network call is subscribed on the IO scheduler and observed on the main scheduler,
        // so cache.save and the reshaping below run on the main thread.
        return cloud.get(ressortPath)
                .subscribeOn(threading.getIoScheduler())
                .observeOn(threading.getMainScheduler())
                .flatMap(ressort -> cache.save(ressort, ressortPath))
                .map(rootResort -> getResortsFromRootResort(rootResort, ressortPath));
    }

    /**
     * Returns null when the root is null or has no ressorts. Because an RxJava 2 map cannot emit
     * null, such a fetch ends in a NullPointerException error rather than a value.
     */
    private List<Ressort> getResortsFromRootResort(RootRessort rootResort, String ressortPath) {
        if (rootResort != null) {
            List<Ressort> ressorts = rootResort.ressorts;
            List<Ressort> ressortsAdjusted = new LinkedList<>();

            FirebaseDataHolder firebaseData = App.getFirebaseDataHolder();


            if (ressorts != null && !ressorts.isEmpty()) {

                // A single ressort is returned as received, without copying its cards or applying
                // the title and sort steps.
                if(!(ressorts.size() > 1)){
                    ressortsAdjusted.add(ressorts.get(0));
                    return ressortsAdjusted;
                }else {

                    // In block mode each ressort stays separate, with its cards relabeled with its
                    // own title and sorted when the config asks for it.
                    if (firebaseData != null && firebaseData.config != null && firebaseData.config.ressortBlocksSettings != null && firebaseData.config.ressortBlocksSettings.getEnabled()) {
                        for (Ressort ressort : ressorts) {
                            List<ArticleCard> cards = setLabelsAndSortArticleCards(ressort.title, ressort.articleCards);
                            if (firebaseData.config.sortArticleCardsInRessorts) Collections.sort(cards, new ArticleComparator());
                            ressortsAdjusted.add(new Ressort(ressort.id,
                                    ressort.title,
                                    ressort.adzone,
                                    ressort.ivw,
                                    cards,
                                    ressort.paywallGloballyDisabled));
                        }
                        return ressortsAdjusted;

                    }else {

                        /*
                         * Without ressort blocks: merge the cards of all ressorts into one combined ressort.
                         */

                        String adZone;
                        String ivwId;
                        List<ArticleCard> cards = new ArrayList<>();

                        // Non-empty root-level values win; otherwise the first ressort's values
                        // are used.
                        if(rootResort.adzone != null && !rootResort.adzone.isEmpty()) adZone = rootResort.adzone;
                        else adZone = ressorts.get(0).adzone;

                        if(rootResort.ivw != null && !rootResort.ivw.isEmpty()) ivwId = rootResort.ivw;
                        else ivwId = ressorts.get(0).ivw;

                        for (Ressort ressort : ressorts) {
                            // Example: ressort "A" with 3 cards and ressort "B" with 2 cards give
                            // 5 cards, the first three carrying "A" and the last two carrying "B",
                            // before any sorting.
                            cards.addAll(setLabelsAndSortArticleCards(ressort.title, ressort.articleCards));
                        }

                        if (firebaseData != null && firebaseData.config != null && firebaseData.config.sortArticleCardsInRessorts) Collections.sort(cards, new ArticleComparator());

                        // The merged ressort takes the requested path as its id, an empty title
                        // and the first ressort's paywall flag.
                        ressortsAdjusted.add(new Ressort(ressortPath, "", adZone, ivwId, cards, ressorts.get(0).paywallGloballyDisabled));
                        return ressortsAdjusted;

                    }
                }
            }



        }
        return null;
    }

    /**
     * No sorting happens here; callers sort afterwards. Each card is rebuilt with its own fields
     * plus ressortTitle as an extra constructor argument. Null or empty input yields an empty
     * list.
     */
    private List<ArticleCard> setLabelsAndSortArticleCards(String ressortTitle, List<ArticleCard> cards){
        List<ArticleCard> cardsAdjusted = new ArrayList<>();
        if(cards != null && !cards.isEmpty()) {
            for (ArticleCard card : cards) {
                cardsAdjusted.add(new ArticleCard(card.id,
                        card.pictureUrl,
                        card.title,
                        card.topic,
                        card.teaserText,
                        card.teaserLocation,
                        card.publishDate,
                        card.updatedAt,
                        card.articleId,
                        card.shareUrl,
                        card.articleUrl,
                        card.isPremium,
                        ressortTitle,
                        card.labelColor,
                        card.viewType,
                        card.characteristics,
                        card.teaserIcon,
                        card.pictureUrlWide,
                        card.author,
                        card.articleIndex,
                        card.flags,
                        card.variant,
                        card.teasers,
                        card.ressortPath));
            }
        }
        return cardsAdjusted;
    }


    private Single<List<Ressort>> getRessortFromCacheFirst(String ressortPath) {
        // Falls back to the server path only when cache.get completes empty. The fallback Single
        // is built here in advance but is subscribed only on a miss.
        return cache.get(ressortPath)
                .switchIfEmpty(getRessortFromServerAndCache(ressortPath));
    }

    public boolean savePagersToCache(HashMap<String, Ressort> pagerChanges){
        try {
            for(Map.Entry<String, Ressort> entry : pagerChanges.entrySet()) {
                // saveSingleRessort skips entries with a null or empty key or a null ressort, and
                // its result is ignored, so true only means no exception was thrown.
                cache.saveSingleRessort(entry.getKey(), entry.getValue());
            }
            return true;
        }catch(Exception e){
            Timber.e(e);
            return false;
        }

    }

    private Single<List<Ressort>> getRessortFromCacheOnly(String ressortPath) {
        // An empty cache result makes toSingle signal a NoSuchElementException.
        return cache.get(ressortPath).toSingle();
    }

    public List<Ressort> getRessortsFromCacheSync(String ressortPath) {
        // Returns null on a miss, otherwise a one-element list.
        return cache.getSync(ressortPath);
    }

}
