/*
 * Creates every content provider the package declares and attaches it to this application before
 * App's own onCreate runs. Each provider is built through its no-argument constructor, and
 * attachInfo runs its onCreate with its manifest info. A missing class, constructor or package
 * info stops startup with an IllegalStateException.
 */
package de.fenrevia.funke_newsapp;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The host's part that Robolectric leaves out: Android creates the manifest's content providers (Picasso's context,
 * androidx startup, Firebase init) before Application.onCreate. Robolectric runs this class in place of App
 * ("Test" + the manifest's application name) and doesn't install those providers by itself.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // App starts only after all providers are attached, matching the order Android uses.
        super.onCreate();
    }
}
