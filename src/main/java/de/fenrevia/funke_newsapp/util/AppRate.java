/*
 * Decides when to show a one-time in-app rating dialog and stores the user's answer in shared
 * preferences. checkIntervalAndMaybeShowRatingPopup reads the rated, ignored, article-read and
 * logged-in flags, plus the hour of the last alert. The static setArticleRead and
 * setUserLoginStatus write two of those flags from elsewhere in the app. The first eligible check
 * only stores the current hour; a later check shows the dialog once timeInterval days have passed
 * and then stores the new hour. The dialog buttons either open the store listing and set the rated
 * flag, dismiss until the next interval, or set the ignore flag.
 */
package de.fenrevia.funke_newsapp.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

import java.lang.ref.WeakReference;
import java.util.Date;

public class AppRate {

    /**
     * Public key names for the two flags that the static setters write and the interval check
     * reads.
     */
    public static final String IS_USER_LOGGED = "isUserLoggedIn";
    public static final String IS_ARTICLE_READ = "isArticleRead";

    private static final String APP_RATED = "appRated";
    private static final String TIME_LAST_ALERT = "time";
    private static final String IGNORE = "ignore";

    private final String titleText;
    private final String descriptionText;
    private final String rateButtonText;
    private final String skipButtonText;
    private final String ignoreButtonText;
    private final int timeInterval;
    private Dialog appRatingDialog;
    /**
     * Held weakly so this object does not keep the context from being garbage-collected.
     */
    private final WeakReference<Context> contextWeakReference;
    private final SharedPreferencesModule sharedPreferencesModule;

    public AppRate(ConfigurationManager.AppRatingConfig firebaseConfigAppRate,
                   Context context,
                   SharedPreferencesModule sharedPreferencesModule) {
        this.titleText = firebaseConfigAppRate.getFirebaseConfigAppRate().title;
        this.descriptionText = firebaseConfigAppRate.getFirebaseConfigAppRate().description;
        this.rateButtonText = firebaseConfigAppRate.getFirebaseConfigAppRate().rateButtonText;
        this.skipButtonText = firebaseConfigAppRate.getFirebaseConfigAppRate().skipButtonText;
        this.ignoreButtonText = firebaseConfigAppRate.getFirebaseConfigAppRate().ignoreButtonNext;
        this.timeInterval = firebaseConfigAppRate.getFirebaseConfigAppRate().timeInterval;
        this.contextWeakReference = new WeakReference<>(context);
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    public void checkIntervalAndMaybeShowRatingPopup() {
        // Gives whole hours since the epoch, because integer division truncates: for example,
        // 7,200,000 ms gives 2.
        long currentTimeHour = new Date(System.currentTimeMillis()).getTime() / 1000 / 60 / 60;
        boolean appRated = sharedPreferencesModule.getBooleanSynchronously(APP_RATED);
        long timeLastAlert = sharedPreferencesModule.getLongSynchronously(TIME_LAST_ALERT,0);
        boolean ignored = sharedPreferencesModule.getBooleanSynchronously(IGNORE);
        boolean isArticleRead = sharedPreferencesModule.getBooleanSynchronously(IS_ARTICLE_READ);
        boolean isUserLoggedIn = sharedPreferencesModule.getBooleanSynchronously(IS_USER_LOGGED);

        /*
         Show rating popup only once for user:
         If user Rated the App,
         or when user ignores the app rate,
          popup shouldn't appear again
         */
        if(!isArticleRead || !isUserLoggedIn || appRated || ignored) {
            return;
        }

        /*
         First Time : only remember the current time
         Other Times : show Rating Dialog once the time interval (in days) has passed
         */

        if (currentTimeHour - timeLastAlert >= timeInterval * 24 && timeLastAlert != 0) {
            showRatingDialog(contextWeakReference.get());
            sharedPreferencesModule.putLongSynchronously(TIME_LAST_ALERT, currentTimeHour);
        }
        else if(timeLastAlert == 0) {
            sharedPreferencesModule.putLongSynchronously(TIME_LAST_ALERT, currentTimeHour);
        }
    }

    private void showRatingDialog(Context context) {
        appRatingDialog = new Dialog(context);

        // A non-cancelable dialog ignores back presses and outside touches, so the user has to
        // pick one of the three buttons.
        appRatingDialog.setCancelable(false);
        appRatingDialog.setContentView(R.layout.rating_dialog);

        TextView rateNow = appRatingDialog.findViewById(R.id.rate_now);
        rateNow.setText(rateButtonText);
        rateNow.setOnClickListener(view -> rateNow(context));

        TextView rateLater = appRatingDialog.findViewById(R.id.rate_latter);
        rateLater.setText(skipButtonText);
        rateLater.setOnClickListener(view -> rateLater());

        TextView skip = appRatingDialog.findViewById(R.id.skip_button);
        skip.setText(ignoreButtonText);
        skip.setOnClickListener(view -> skip());

        TextView headline = appRatingDialog.findViewById(R.id.app_rating_headline);
        headline.setText(titleText);
        TextView explanation = appRatingDialog.findViewById(R.id.app_rating_explanation);
        explanation.setText(descriptionText);

        appRatingDialog.show();
    }

    private void rateNow(Context context) {
        try {
            appRatingDialog.dismiss();
            // Tries the market: scheme first. If no app handles it, the catch branch opens the web
            // listing instead. Both paths set the rated flag, so the dialog does not come back
            // after either one.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));

            sharedPreferencesModule.putBooleanSynchronously(APP_RATED, true);
        } catch (ActivityNotFoundException unused) {
            appRatingDialog.dismiss();
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));

            sharedPreferencesModule.putBooleanSynchronously(APP_RATED, true);
        }
    }

    private void rateLater() {
        // Don't have to do anything here, as the time of alert is
        // already updated when checked for TIME INTERVAL
        if(appRatingDialog != null)
            appRatingDialog.dismiss();
    }

    private void skip() {
        // Set flag - the popup is not shown again
        if(appRatingDialog != null){
            appRatingDialog.dismiss();
            sharedPreferencesModule.putBooleanSynchronously(IGNORE, true);
        }
    }

    public static void setArticleRead() {
        // Writes through the app component's preferences module, so it can be called without an
        // AppRate instance. The flag is one of the conditions the dialog needs.
        App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously(IS_ARTICLE_READ, true);
    }

    public static void setUserLoginStatus(boolean isLogged) {
        App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously(IS_USER_LOGGED, isLogged);
    }

}
