/*
 * Drives the home-screen headline widget. It builds the widget's RemoteViews from a
 * headline-widget config. That config is cached in a field, persisted as JSON in private
 * preferences, and first taken from the app's Firebase data holder. The list rows come from
 * HeadlineWidgetService through a remote adapter. A row tap comes back here as a broadcast built
 * from the row's fill-in extras and a shared template. onReceive then tracks the click and opens
 * MainActivity on that article. Adding and deleting widgets are tracked as well.
 */
package de.fenrevia.funke_newsapp.widgets.headline;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigHeadlineWidget;
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.HeadlineWidgetTrackEvent;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity;

import timber.log.Timber;

/**
 * Implementation of App Widget functionality.
 */
public class HeadlineWidgetProvider extends AppWidgetProvider {

    /**
     * Action set on the intent that opens MainActivity from the widget button.
     */
    public final static String OPEN_ALL_HEADLINES_TEASERS_ACTION =
            "openAllHeadlinesTeasers";
    /**
     * Action set on the MainActivity intent started after a row tap.
     */
    public final static String OPEN_ARTICLE_ACTION =
            "openArticle";
    /**
     * Private broadcast action of the row-click template; onReceive matches on it.
     */
    private static final String ARTICLE_CLICK_ACTION = "clickedArticle";
    private static final String WIDGET_PREFERENCES = "widget_preferences";
    private static final String HEADLINES_WIDGET_CONFIG = "headlinesWidgetConfig";
    /**
     * Stays null until it is loaded from preferences or from the Firebase data holder. Both update
     * paths check it first.
     */
    private FirebaseConfigHeadlineWidget headlinesWidgetConfig;
    /**
     * Compared with OPTION_APPWIDGET_MIN_HEIGHT, which the framework reports in dp.
     */
    private static final int MIN_REQUIRED_HEIGHT = 130;


    public HeadlineWidgetProvider() {
    }

    // Read on use: a host may create the provider before App.onCreate has built the component.
    private TrackingRepository trackingRepository() {
        return App.getComponent().getDataModule().getTrackingRepository();
    }

    // called at start up, config or resize
    @Override
    public void onAppWidgetOptionsChanged(
            final Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions
    ) {
        // Falls back to the JSON that updateAppWidget persisted. If nothing was ever saved, the
        // config stays null and this resize draws nothing.
        if (headlinesWidgetConfig == null) {
            headlinesWidgetConfig = getHeadlinesWidgetConfig(context);
        }
        if (headlinesWidgetConfig != null) {
            RemoteViews rv = buildRemoteView(appWidgetId, context, headlinesWidgetConfig);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Show the button only when the widget is tall enough, otherwise keep bottom padding
            if (height > MIN_REQUIRED_HEIGHT) {
                rv.setViewVisibility(R.id.widgetButton, View.VISIBLE);
                rv.setViewPadding(R.id.frameLayout, 0, 0, 0, 0);
            } else {
                rv.setViewVisibility(R.id.widgetButton, View.GONE);
                rv.setViewPadding(R.id.frameLayout, 0, 0, 0, 48);
            }
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only row-tap broadcasts are handled here. Every other action just goes to super.
        if (intent.getAction().equals(ARTICLE_CLICK_ACTION)) {
            ArticleCard articleCard;
            // From Android 13 the typed getParcelableExtra overload is used; older versions use
            // the untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                articleCard = intent.getParcelableExtra("articleCard", ArticleCard.class);
            } else {
                articleCard = intent.getParcelableExtra("articleCard");
            }
            String resortId = intent.getStringExtra("ressortId");
            if (articleCard != null) {
                trackingRepository().trackHeadlineWidgetAction(
                        HeadlineWidgetTrackEvent.ARTICLE_CLICK,
                        articleCard.articleId,
                        articleCard.articleUrl,
                        articleCard.isPremium
                );
                Intent trackIntent = new Intent(context, MainActivity.class);
                trackIntent.setAction(OPEN_ARTICLE_ACTION);
                // The activity is started from a receiver context, not an activity, so it needs a
                // new task.
                trackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                trackIntent.putExtra("ressortId", resortId);
                trackIntent.putExtra("articleCard", articleCard);

                // Sets the intent's data to its own intent: URI, which includes the action and
                // extras.
                trackIntent.setData(Uri.parse(trackIntent.toUri(Intent.URI_INTENT_SCHEME)));
                context.startActivity(trackIntent);
            }
        }
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDeleted, so it runs for every action, row taps included.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // ADD is tracked once, when the first instance of this widget is placed. It carries no
        // article data.
        trackingRepository().trackHeadlineWidgetAction(HeadlineWidgetTrackEvent.ADD, null, null, null);
        super.onEnabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // DELETE is tracked once for each onDeleted broadcast, however many ids it carries.
        trackingRepository().trackHeadlineWidgetAction(HeadlineWidgetTrackEvent.DELETE, null, null, null);
        super.onDeleted(context, appWidgetIds);
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A cached config is used as is. Otherwise it is read from the Firebase holder, persisted
        // for later options changes, and only then drawn. If the holder or its widget section is
        // missing, nothing is drawn.
        if (headlinesWidgetConfig != null) {
            refreshWidget(appWidgetManager, appWidgetId, buildRemoteView(appWidgetId,
                    context, headlinesWidgetConfig));
        } else {

            try {
                FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
                if (firebaseDataHolder != null) {
                    if ((firebaseDataHolder.config.widgets != null) &&
                            (firebaseDataHolder.config.widgets.headlineWidget != null)) {
                        headlinesWidgetConfig = firebaseDataHolder.config.widgets.headlineWidget;
                        saveConfigToSharedPrefs(context, headlinesWidgetConfig);
                        refreshWidget(appWidgetManager, appWidgetId,
                                buildRemoteView(appWidgetId, context, headlinesWidgetConfig));
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private RemoteViews buildRemoteView(int appWidgetId, Context context,
                                        FirebaseConfigHeadlineWidget headlinesWidgetConfig) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.headline_widget_layout);
        // When the title is empty the header text view keeps the visibility set in the layout.
        if (!headlinesWidgetConfig.widgetTitle.isEmpty()) {
            views.setTextViewText(R.id.headlineWidgetText, headlinesWidgetConfig.widgetTitle);
            views.setViewVisibility(R.id.headlineWidgetText, View.VISIBLE);
        }
        views.setImageViewResource(R.id.headlineWidgetLogo, R.drawable.widget_logo);
        String resortId = headlinesWidgetConfig.resortId;
        // A stored start resort id takes precedence over the config's resortId.
        try {
            // The stored start resort id wins over the config value, which serves only as the
            // default. A failure here keeps the config value.
            resortId = App.getComponent()
                    .getDataModule()
                    .getSharedPreferencesModule().getStringSynchronously(HeadlineWidgetService.START_RESORT_ID, resortId);
        } catch (Exception ex) {
            Timber.e(ex);
        }
        //Intent to view all headlines by opening the app
        Intent trackClickIntent = new Intent(context, MainActivity.class);
        trackClickIntent.putExtra("id",resortId);
        trackClickIntent.setAction(OPEN_ALL_HEADLINES_TEASERS_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget instance shares one
        // PendingIntent. Each build replaces its "id" extra.
        PendingIntent pendingIntentHeadline = PendingIntent.getActivity(context, 0, trackClickIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widgetButton, pendingIntentHeadline);

        // Intent to display only headlines
        Intent intentHeadlines = new Intent(context, HeadlineWidgetService.class);
        intentHeadlines.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // filterEquals ignores extras, so the widget id is copied into the data URI. That keeps
        // the adapter intents of different widget instances distinct.
        intentHeadlines.setData(Uri.parse(intentHeadlines.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.headlineWidgetListView, intentHeadlines);

        //PendingIntent template for the list items
        Intent clickIntentTemplate = new Intent(context, HeadlineWidgetProvider.class);
        clickIntentTemplate.setAction(ARTICLE_CLICK_ACTION);
        // Item clicks fill in their extras on this template, so it must be mutable.
        PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntentTemplate,
                PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(R.id.headlineWidgetListView, clickPendingIntentTemplate);

        return views;
    }

    /**
     * Refresh the application widget's contents and notify its list data changed.
     *
     * @param mgr To manage the application widgets and notify them.
     * @param appWidgetIds The AppWidgetId to refresh.
     * @param rv The RemoteViews object used as the base for the widget layout.
     */
    private void refreshWidget(AppWidgetManager mgr, int appWidgetIds, RemoteViews rv) {
        // Pushes the new layout first. The data-changed call then makes the service's factory run
        // onDataSetChanged and reload the rows.
        mgr.updateAppWidget(appWidgetIds, rv);
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.headlineWidgetListView);
    }

    /**
     * Serializes the config with Gson under HEADLINES_WIDGET_CONFIG. apply writes asynchronously,
     * and any error is logged and dropped.
     */
    private void saveConfigToSharedPrefs(Context context, FirebaseConfigHeadlineWidget headlinesWidgetConfig) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    WIDGET_PREFERENCES, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String jsonStr = gson.toJson(headlinesWidgetConfig);
            sharedPreferences.edit()
                    .putString(HEADLINES_WIDGET_CONFIG, jsonStr)
                    .apply();
        } catch (Exception e) {
            Timber.e(e, "Error while persisting headlines widget config");
        }
    }

    private FirebaseConfigHeadlineWidget getHeadlinesWidgetConfig(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                WIDGET_PREFERENCES, Context.MODE_PRIVATE);
        try {
            // A missing key yields null JSON, which Gson turns into a null config. Malformed JSON
            // is logged and also returns null.
            String jsonStr = sharedPreferences.getString(HEADLINES_WIDGET_CONFIG, null);
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, FirebaseConfigHeadlineWidget.class);
        } catch (Exception e) {
            Timber.e(e,"Error while getting persisted headlines widget config");
        }
        return null;
    }
}
