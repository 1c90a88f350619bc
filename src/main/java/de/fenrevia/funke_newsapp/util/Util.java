/*
 * Static helpers shared across the app: Picasso image loading with an optional circular crop,
 * small URL string builders, queries on the remote Firebase config and the flavor configuration,
 * and device type and base URL lookups. The only shared state is a shared-preferences entry
 * listing, joined by a separator, every ressort key handed out by getRessortIdKey.
 * resetSubressortsIdsFromSharedPreference later removes each listed key, so a key is reset only if
 * it was first requested through getRessortIdKey. Both steps run only while the remote flag
 * resetSubRessortsOnRegionChange is true.
 */
package de.fenrevia.funke_newsapp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.FlavorConfiguration;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigRessortSettings;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

import timber.log.Timber;

public class Util {

    /**
     * Preference name under which the list of recorded ressort keys is stored.
     */
    private static final String KEY = "saved_keys";
    /**
     * Joins recorded keys; it holds no regex metacharacters, so String.split below treats it
     * literally.
     */
    private static final String KEY_SEPERATOR = "___";

    /**
     * Loads an image using Picasso library.
     * @param url                   URI path as String
     * @param placeHolderImage      placeholder image while loading
     * @param targetImageView       target image view
     */
    static public void setPicassoURi(String url, Drawable placeHolderImage, @NonNull ImageView targetImageView) {
        // Picasso.get() returns the shared instance; the load runs asynchronously and shows the
        // placeholder until the image arrives.
        Picasso
                .get()
                .load(url)
                .placeholder(placeHolderImage)
                .into(targetImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * Loads a rounded bitmap using Picasso library.
     */
    static public void setRoundedPicassoUri(String url, Drawable placeHolderImage, @NonNull ImageView target) {

        // Adjusting bounds with FIT_CENTER lets the view size itself to the square circle image
        // and keep it whole.
        target.setAdjustViewBounds(true);
        target.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Transformation transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Crops the largest centered square: a 300x200 source gives size 200, x 50 and y
                // 0.
                int size = Math.min(source.getWidth(), source.getHeight());

                int x = (source.getWidth() - size) / 2;
                int y = (source.getHeight() - size) / 2;

                Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                // Bitmap.createBitmap can return the source itself when the crop covers all of it,
                // so the source is recycled here only when a new bitmap was made.
                if (squaredBitmap != source) {
                    source.recycle();
                }

                Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                BitmapShader shader = new BitmapShader(squaredBitmap,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                paint.setAntiAlias(true);

                // The radius is half the side, so the circle touches all four edges: size 200
                // gives center (100, 100) and radius 100.
                float r = size / 2f;
                canvas.drawCircle(r, r, r, paint);

                // Picasso expects its input to be released when a new bitmap is returned; when
                // squaredBitmap is the source itself, this line does that.
                squaredBitmap.recycle();
                return bitmap;
            }

            @Override
            public String key() {
                // Picasso adds this key to its cache key, so all loads using this transformation
                // share cached results per URL; it must change if the drawing changes.
                return "rounded";
            }
        };
        Picasso
                .get()
                .load(url)
                .placeholder(placeHolderImage)
                .transform(transformation)
                .into(target,
                        new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
    }

    /**
     * A labelRes of 0 means the manifest label is a literal string, read from nonLocalizedLabel;
     * otherwise the label resource is resolved for the current locale.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Returns the text between the first '=' and the first '&', or to the end when there is no
     * '&': "details?id=a.b.c&hl=de" gives "a.b.c". Without '=', indexOf gives -1, so the result
     * starts at index 0. Null input returns null.
     */
    public static String getPackageFromUrl(String appUrl) {
        String packageToOpen = null;
        if (appUrl != null) {
            if (appUrl.contains("&")) {
                packageToOpen = appUrl.substring(appUrl.indexOf("=")+1, appUrl.indexOf("&"));
            } else {
                packageToOpen = appUrl.substring(appUrl.indexOf("=")+1);
            }
        } else {
            Timber.d("appUrl is null. Cannot open Epaper App.");
        }
        return packageToOpen;
    }

    /**
     * The parameter is appended as given, after '&' if a query already exists and after '?' if
     * not: "p?x=1" plus "y=2" gives "p?x=1&y=2", and "p" gives "p?y=2". The contains test is a
     * plain substring check, so a match anywhere in the URL skips the append.
     */
    public static String maybeAddParameter(String url, String parameter) {
        if (url == null || parameter == null || url.isEmpty() || parameter.isEmpty()) { return url; }
        if (!url.contains(parameter)) {
            if (url.contains("?")) {
                return url + "&" + parameter;
            } else {
                return url + "?" + parameter;
            }
        }
        return url;
    }

    /**
     * Appends after '#' without checking for an existing fragment; null or empty input returns url
     * unchanged.
     */
    public static String addAnchor(String url, String anchor) {
        if (url == null || anchor == null || url.isEmpty() || anchor.isEmpty()) { return url; }
        return url + "#" + anchor;
    }

    /**
     * A null id is always false. It returns true early only when the remote flag is set and true
     * and the id matches the start ressort, ignoring case; the start ressort defaults to "start"
     * when the config names none. Every other case falls through to the flavor configuration.
     * There the feature switch must be on and the id must equal one of the two configured ids,
     * ignoring case.
     */
    public static boolean mayShowRessortMark(@Nullable String ressortId) {
        if (ressortId != null) {
            FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();
            if (dataHolder != null && dataHolder.config.showRessortMarksOnStartRessort != null) {
                String startRessortId = dataHolder.config.startRessortId != null ? dataHolder.config.startRessortId : "start" ;
                boolean showRessortMarkOnStartRessort = dataHolder.config.showRessortMarksOnStartRessort;
                if (ressortId.equalsIgnoreCase(startRessortId) && showRessortMarkOnStartRessort) {
                    return true;
                }
            }
            FlavorConfiguration config = FlavorConfigurator.Companion.configuration();
            return config.showResortMarkOnTwoResorts() &&
                    (ressortId.equalsIgnoreCase(config.showResortMarkFirstResortId()) ||
                            ressortId.equalsIgnoreCase(config.showResortMarkSecondResortId()));
        }
        return false;
    }

    public static Uri appendParameterInUrl(String base, Map<String, String> parameter) {
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for(Map.Entry<String, String> entry : parameter.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        Uri constructedUrl = builder.build();
        return constructedUrl;
    }

    public static boolean isRessortsBlockEnabled() {

        // True only when block settings exist and report enabled.
        if (App.getFirebaseDataHolder().config.ressortBlocksSettings != null &&
                App.getFirebaseDataHolder().config.ressortBlocksSettings.getEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The pair holds the title and the show-more flag; without block settings it falls back to an
     * empty title and false.
     */
    public static Pair<String, Boolean> getStartRessortTitleAndFooterEnabled() {
        FirebaseConfigRessortSettings ressortBlockSettings = App.getFirebaseDataHolder().config.ressortBlocksSettings;
        String startRessortTitle = "";
        Boolean showMoreButtonOnStartRessort = false;

        if (ressortBlockSettings != null) {
            showMoreButtonOnStartRessort = ressortBlockSettings.getShowMoreButtonOnStartRessort();
            startRessortTitle = ressortBlockSettings.getStartRessortTitle();
        }
        return new Pair<>(startRessortTitle, showMoreButtonOnStartRessort);
    }

    /**
     * Lowercases the whole key, so "Sport" and "sport" both give "de.ressort.selectionsport".
     * Fetching a key also records it for a later reset, except keys containing "paperselection",
     * which are never recorded.
     */
    public static String getRessortIdKey(String ressortId) {
        String key = ("de.ressort.selection"+ressortId).toLowerCase();
        if (!key.contains("PaperSelection".toLowerCase())) {
            saveSubressortId(key);
        }
        return key;
    }

    private static void saveSubressortId(String key) {
        if (isResetSubRessortsOnRegionChangeEnabled()) {

            SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
            String keys = sharedPreferencesModule.getStringSynchronously(KEY);
            Timber.d("UtilKeys: key = %s  , saved keys = %s", key, keys);

            // The not-found marker is treated like an empty list and simply overwritten.
            if (keys.equals("shared.preferences.keyNotFound") || keys.isEmpty()) {
                sharedPreferencesModule.putStringSynchronously(KEY, key);
            } else {
                // This is a substring test, so a key already contained in a longer recorded key is
                // not appended: "…sport" is skipped when "…sportx" is stored.
                if (!keys.contains(key)) {
                    sharedPreferencesModule.putStringSynchronously(KEY, keys + KEY_SEPERATOR + key);
                }
            }
        }
    }

    public static void resetSubressortsIdsFromSharedPreference() {
        if (isResetSubRessortsOnRegionChangeEnabled()) {
            SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
            String keys = sharedPreferencesModule.getStringSynchronously(KEY);
            // A stored not-found marker passes the isEmpty test and splits into one part, which
            // the contains check below skips.
            if (!keys.isEmpty()) {
                String[] allKeys = keys.split(KEY_SEPERATOR);
                for (String k : allKeys) {
                    if (!k.contains("shared.preferences.keyNotFound") && !k.isEmpty()){
                        Timber.d("UtilKeys: Removing sharedpreference key %s", k);
                        sharedPreferencesModule.removeSynchronously(k);
                    }
                }
            }
        }
    }

    /**
     * A missing holder or config counts as disabled, so recording and resetting do nothing until
     * the remote config is available.
     */
    private static boolean isResetSubRessortsOnRegionChangeEnabled() {
        FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();
        if (dataHolder != null && dataHolder.config != null) {
            return dataHolder.config.resetSubRessortsOnRegionChange;
        } else {
            return false;
        }
    }

    public static boolean isTablet() {
        return getDeviceType() == DeviceType.Tablet;
    }

    @NonNull
    public static DeviceType getDeviceType() {
        // The integer comes from the resource set chosen for the current device configuration; a
        // value matching no DeviceType falls back to Phone.
        int rawDeviceType = App.getApplication().getResources().getInteger(R.integer.device_type);
        for(DeviceType deviceType : DeviceType.values()) {
            if (deviceType.getRaw() == rawDeviceType) {
                return deviceType;
            }
        }
        return DeviceType.Phone;
    }

    /**
     * Rebuilds the map on every call and looks up a fixed application ID, so every call returns
     * the same pair of base URLs.
     */
    public static Pair<String, String> getBaseUrls() {
        Map<String, Pair<String, String>> baseUrlsMap = new HashMap<>();
        baseUrlsMap.put("de.braunschweigerzeitung.news.android", new Pair<>("https://www.paper-a.example/", "https://app-webview.publisher.example/site-a/"));
        baseUrlsMap.put("de.berlinermorgenpost.news.android", new Pair<>("https://www.paper-b.example/", "https://app-webview.publisher.example/site-b/"));
        baseUrlsMap.put("de.harzkurier.news.android", new Pair<>("https://www.paper-c.example/", "https://app-webview.publisher.example/site-c/"));
        baseUrlsMap.put("de.hamburgerabendblatt.news", new Pair<>("https://www.paper-d.example", "https://app-webview.publisher.example/site-d/"));
        baseUrlsMap.put("de.mobil.ikz.android", new Pair<>("https://www.paper-e.example", "https://app-webview.publisher.example/site-e/"));
        baseUrlsMap.put("de.mobil.nrz.android", new Pair<>("https://www.paper-f.example" , "https://app-webview.publisher.example/site-f/"));
        baseUrlsMap.put("de.zgt.otz.news", new Pair<>("https://www.paper-g.example", "https://app-webview.publisher.example/site-g/"));
        baseUrlsMap.put("de.zgt.tlz.news", new Pair<>("https://www.paper-h.example", "https://app-webview.publisher.example/site-h/"));
        baseUrlsMap.put("de.zgt.ta.news", new Pair<>("https://www.paper-i.example", "https://app-webview.publisher.example/site-i/"));
        baseUrlsMap.put("de.mobil.waz.android", new Pair<>("https://www.paper-j.example", "https://app-webview.publisher.example/site-j/"));
        baseUrlsMap.put("de.mobil.wp.android", new Pair<>("https://www.paper-k.example", "https://app-webview.publisher.example/site-k//"));
        baseUrlsMap.put("de.mobil.wr.android", new Pair<>("https://www.paper-l.example", "https://app-webview.publisher.example/site-l/"));

        Pair<String, String> urls = baseUrlsMap.get("de.mobil.waz.android");
        if(urls == null) {
            throw new IllegalArgumentException("Unknown Application ID: de.mobil.waz.android");
        } else {
            return urls;
        }
    }
}
