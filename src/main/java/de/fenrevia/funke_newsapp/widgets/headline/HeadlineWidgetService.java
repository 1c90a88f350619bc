/*
 * Supplies the rows of the headline widget's list. The factory loads resorts synchronously
 * whenever the widget signals a data change. It uses the stored start resort id, or else the
 * widget config's resortId, and reads the memory cache before the network when preloading is on.
 * It flattens all article cards and keeps at most the first 15. Each row shows title, topic, a
 * premium label and a rounded picture fetched synchronously and memoized per article id. Each row
 * also carries a fill-in intent that the provider's click template receives.
 */
package de.fenrevia.funke_newsapp.widgets.headline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.squareup.picasso.Picasso;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigHeadlineWidget;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCache;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortCacheController;
import de.fenrevia.funke_newsapp.data.app.repository.ressort.RessortRepository;
import de.fenrevia.funke_newsapp.util.RoundedCornersTransform;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HeadlineWidgetService extends RemoteViewsService {

    /**
     * Upper bound on the number of rows shown.
     */
    private static final int DEFAULT_LIST_SIZE = 15;
    /**
     * Preference key read both here and by the provider. A non-empty stored value overrides the
     * config's resortId.
     */
    public static final String START_RESORT_ID = "startResortId";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each factory gets the application context and looks up its repositories from the app
        // component.
        return new HeadlineWidgetItemFactory(getApplicationContext());
    }

    static class HeadlineWidgetItemFactory implements RemoteViewsFactory {

        private final Context context;
        private final FirebaseRepository firebaseRepository;
        private final SharedPreferencesModule sharedPreferencesModule;
        private final RessortRepository ressortRepository;
        /**
         * Replaced only on a successful fetch. Until then it is an empty immutable list, so
         * getCount returns 0.
         */
        private List<ArticleCard> data = Collections.emptyList();
        private String articlesRessortId = "";
        /**
         * Bitmap memo keyed by articleId. It lives as long as this factory, across refreshes.
         */
        private final HashMap<String, Bitmap> map;

        HeadlineWidgetItemFactory(Context context) {
            this.map = new HashMap<>();
            this.context = context;
            this.firebaseRepository = App.getComponent().getDataModule().getFirebaseRepository();
            this.sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
            this.ressortRepository = App.getComponent().getDataModule().getRessortRepository();
        }

        @Override
        public void onCreate() {
             // nothing to do
        }

        @Override
        public void onDataSetChanged() {
            // Runs off the main thread, where blocking calls are allowed. That is why fetchData
            // can use blockingGet.
            fetchData();
        }

        private void fetchData() {
            try {
                final FirebaseDataHolder firebaseDataHolder = firebaseRepository.getFirebaseDataHolder().blockingGet();
                // A missing widgets section throws here. The catch then leaves the previous data
                // in place.
                FirebaseConfigHeadlineWidget headlinesWidgetConfig = firebaseDataHolder.config.widgets.headlineWidget;

                final List<Ressort> ressorts;
                String ressortId = sharedPreferencesModule.getStringSynchronously(START_RESORT_ID, null);

                if (ressortId != null && !ressortId.isEmpty()) {
                    ressorts = doGetResorts(ressortId, firebaseDataHolder).blockingGet();
                } else {
                    ressorts = doGetResorts(headlinesWidgetConfig.resortId, firebaseDataHolder).blockingGet();
                }

                // The first resort's id goes into every row's fill-in intent. An empty result
                // throws at get(0), so the old rows are kept.
                articlesRessortId =
                        ressorts.get(0).id != null ? ressorts.get(0).id : "";

                List<ArticleCard> articleCards = new ArrayList<>();
                for (Ressort ressort : ressorts) {
                    articleCards.addAll(ressort.articleCards);
                }
                // limit size
                if (articleCards.size() < DEFAULT_LIST_SIZE) {
                    data = articleCards.subList(0, articleCards.size());
                } else {
                    data = articleCards.subList(0, DEFAULT_LIST_SIZE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private Single<List<Ressort>> doGetResorts(String firstResortId, FirebaseDataHolder firebaseDataHolder) {
            final String articlesRessortCachingId = RessortCache.ressortCacheIdentifier(firstResortId);
            // The current local edition id selects the endpoint, with "sta" when none is stored.
            final String localEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta");
            return firebaseRepository.getEndpointUrl(FirebaseRepository.ENDPOINT.RESSORT, localEditionId)
                    .flatMap(endpointUrl -> {
                        final RessortCacheController ressortCacheController =
                                App.getComponent().getDataModule().provideRessortCacheController();
                        // The cache is read only when preloading is enabled, using the configured
                        // caching time. A cache miss or disabled preloading falls through to a
                        // cloud-only fetch of the same resort.
                        if (firebaseDataHolder.config.ressortPreloadingEnabled) {
                            // cache is enabled
                            List<Ressort> cachedRessort = ressortCacheController.getCachedRessort(
                                    articlesRessortCachingId,
                                    firebaseDataHolder.config.ressortCachingTime
                            );
                            if (cachedRessort != null) {
                                // return from memory cache
                                return Single.just(cachedRessort);
                            }
                        }
                        // cache is not available
                        return ressortRepository.fetchResort(DataSourceStrategy.CLOUD_ONLY, firstResortId);
                    });
        }

        @Override
        public void onDestroy() {
            data.clear();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.headline_widget_item);
            try {
                // With no data, the row shows the empty-state text and hides the list view instead
                // of showing article fields.
                if (data.size() != 0) {
                    ArticleCard articleCard = data.get(position);
                    if (articleCard.title != null ) {
                        rv.setTextViewText(R.id.widgetHeadlineTitleTextView, articleCard.title);
                    }
                    if (articleCard.topic != null) {
                        rv.setTextViewText(R.id.widgetHeadlineVariantTextView, articleCard.topic);
                    }
                    if (articleCard.isPremium) {
                        rv.setViewVisibility(R.id.widgetHeadlineVariantImageView, View.VISIBLE);
                        rv.setImageViewResource(R.id.widgetHeadlineVariantImageView, R.drawable.ic_plus_label_big);
                        // The topic gets 8 pixels of left padding so it clears the premium label.
                        rv.setViewPadding(R.id.widgetHeadlineVariantTextView, 8, 0, 0, 0);
                    }
                    if (articleCard.pictureUrl != null) {

                        Bitmap b;
                        // Picasso's get() loads synchronously, which is allowed on this binder
                        // thread. The result is stored so later refreshes reuse it without
                        // reloading.
                        if (map.containsKey(articleCard.articleId)) {
                            b = map.get(articleCard.articleId);
                        }
                        else {
                            b = Picasso.get()
                                    .load(articleCard.pictureUrl)
                                    .transform(new RoundedCornersTransform())
                                    .get();
                            map.put(articleCard.articleId,b);
                        }
                        rv.setImageViewBitmap(R.id.widgetHeadlineImageView, b);
                    }
                    // click
                    Intent fillInIntent = new Intent();
                    fillInIntent.putExtra("ressortId", articlesRessortId);
                    fillInIntent.putExtra("articleCard", articleCard);
                    rv.setOnClickFillInIntent(R.id.widgetItemLayout, fillInIntent);
                } else {
                    rv.setViewVisibility(R.id.emptyTextView, View.VISIBLE);
                    rv.setViewVisibility(R.id.headlineWidgetListView, View.INVISIBLE);
                }
            } catch (Exception ex) {
                // Any failure returns the row as filled so far rather than dropping it.
                ex.printStackTrace();
            }
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host show its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id and is reported as stable.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
