/*
 * Persists ressort lists to shared preferences as Gson JSON with the time they were saved. It
 * reads them back only while they are younger than a maximum age in seconds given by the caller.
 * It also holds a renew flag, which RessortUseCase clears after it starts a background refresh.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import com.google.gson.Gson;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.ressort.LocalResort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;

import java.util.List;

public class RessortCacheController {
    private final SharedPreferencesModule prefs;
    /**
     * Starts true; RessortUseCase sets it to false once it launches a renewal, and nothing in this
     * class resets it.
     */
    private boolean shouldRenewCache = true;

    public RessortCacheController(){
        prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
    }

    public void add(String identifier, List<Ressort> ressortList) {
        // Null or empty lists are not stored, so an older entry under the identifier stays in
        // place.
        if(ressortList == null || ressortList.isEmpty()) return;
        try {
            LocalResort localResort = new LocalResort(ressortList, System.currentTimeMillis());
            Gson json = new Gson();
            String ressortJson = json.toJson(localResort);
            prefs.putStringSynchronously(identifier, ressortJson);
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    public List<Ressort> getCachedRessort(String identifier, long cachingTime){
        String ressortsJson = prefs.getStringSynchronously(identifier);
        // The marker string is treated the same as a missing entry.
        if(ressortsJson == null || ressortsJson.isEmpty() || ressortsJson.equalsIgnoreCase("shared.preferences.keyNotFound")) return null;
        try {
            Gson json = new Gson();
            LocalResort localResort = json.fromJson(ressortsJson, LocalResort.class);
            long timeNow = System.currentTimeMillis() / 1000;
            long timeCache = localResort.getCacheTime() / 1000;
            long differenceInSeconds = (timeNow - timeCache);
            // Both times are cut to whole seconds first. For example, a save at 1,000,000 ms read
            // at 1,301,000 ms gives 1301 - 1000 = 301, which returns null when cachingTime is 300.
            if(differenceInSeconds > cachingTime){
                return null;
            }else{
                return localResort.getRessorts();
            }

        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }


    public boolean isShouldRenewCache() {
        return shouldRenewCache;
    }

    public void setShouldRenewCache(boolean shouldRenewCache) {
        this.shouldRenewCache = shouldRenewCache;
    }

}
