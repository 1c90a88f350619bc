/*
 * Reports a screen name to the tracking repository reached through the app's global component; any
 * exception is only logged, never passed to the caller.
 */
package de.fenrevia.funke_newsapp.util;

import de.fenrevia.funke_newsapp.App;

import timber.log.Timber;

public class TrackingUtils {

    public static void trackScreenView(String screenName){
        try{
            App.getComponent().getDataModule().getTrackingRepository().trackScreenView(screenName);
        }catch (Exception ex){
            Timber.e(ex, "Error while tracking screen view manually - Firebase Analytics");
        }
    }

}
