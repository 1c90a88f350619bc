/*
 * String constants shared across the app: store links, preference names and keys, a navigation tag
 * separator, and the names used to look up tracking and crash-reporting consent.
 */
package de.fenrevia.funke_newsapp;

public class Constants  {
    public final static String PLAY_STORE_URL_NEW = "https://play.google.com/store/apps/details?id=";
    public final static String PLAY_STORE_URL_OLD = "market://details?id=";
    public final static String USER_RESSORT_SELECTION = "de.ressort.selection";
    public final static String SHARED_PREFS_NAME = "de.fenrevia.pp_newsapp.shared.preferences.name";
    public final static String NAVIGATION_ITEM_TAG_SEPARATOR = "--==--";
    public static final String SNOWPLOW_TRACKING = "snowplow";
    /**
     * App passes this name to the tracking repository to get the push tracking consent.
     */
    public static final String CLEVERPUSH_TRACKING = "cleverpush";
    public static final String FIREBASE_ANALYTICS_TRACKING = "googleAndFirebaseAnalytics";
    public static final String FIREBASE_CRASHLYTICS = "firebaseCrashlytics";
    public static final String FIREBASE_ANALYTICS_TRACKING_COOKIE = "pptr_fa";
}
