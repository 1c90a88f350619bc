/*
 * Keeps ressorts in memory in a ConcurrentHashMap keyed by id, together with the ad zone and IVW
 * defaults of the last saved root. save fills the map from a fetched RootRessort. When the
 * Firebase config enables preloading, save also persists the ressort list through
 * RessortCacheController under the normalized identifier. The get methods read the map back,
 * either as one-element lists or combined into a new RootRessort that carries the stored defaults.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.ressort.RootRessort;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RessortCache {
    private final ConcurrentHashMap<String, Ressort> map = new ConcurrentHashMap<>();
    /**
     * Overwritten by every save with a non-null root, even with null values; only get(List) reads
     * them, when it builds a combined root.
     */
    private String defaultIvwId, defaultAdZone;

    Maybe<List<Ressort>> get(String ressortPath) {
        // A present key emits a one-element list, and the Maybe then ignores the following
        // onComplete. A missing key just completes empty.
        return Maybe.create(emitter -> {
            if (map.containsKey(ressortPath)) {
                List<Ressort> ressorts = new ArrayList<>();
                ressorts.add(map.get(ressortPath));
                emitter.onSuccess(ressorts);
            }
            emitter.onComplete();
        });
    }

    List<Ressort> getSync(String ressortPath) {
        if (map.containsKey(ressortPath)) {
            List<Ressort> ressorts = new ArrayList<>();
            ressorts.add(map.get(ressortPath));
            return ressorts;
        }
        else return null;
    }


    Single<RootRessort> save(RootRessort rootResort, String ressortPathIdentifier) {
        return Single.fromCallable(() -> {

                // A null root skips the map update but still reaches the preloading check and is
                // returned as is.
                if (rootResort != null) {
                    defaultAdZone = rootResort.adzone;
                    defaultIvwId = rootResort.ivw;

                    if (rootResort.ressorts != null && !rootResort.ressorts.isEmpty()) {

                        for (Ressort ressort : rootResort.ressorts) {
                            // Entries are keyed by each ressort's id, so get(String) finds them
                            // only when the caller's path equals that id.
                            map.put(ressort.id, ressort);
                        }
                    }
                }

                FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
                boolean ressortPreloadingEnabled = firebaseDataHolder.config.ressortPreloadingEnabled;

                if (ressortPreloadingEnabled) {
                    if (rootResort != null) {
                        // save
                        App.getComponent().getDataModule().provideRessortCacheController().add(ressortCacheIdentifier(ressortPathIdentifier), rootResort.ressorts);

                    }

                }
                return rootResort;
            });
    }

    public static String ressortCacheIdentifier(String ressortPath){
        // Removes the marker wherever it sits in a comma-separated path list: for example,
        // "a,shared.preferences.keyNotFound,b" becomes "a,b" after the first replace. The forms
        // with commas are replaced first so that no stray comma is left behind.
        return ressortPath.replace("shared.preferences.keyNotFound,", "")
                .replace(",shared.preferences.keyNotFound", "")
                .replace("shared.preferences.keyNotFound", "");
    }

    public Maybe<RootRessort> get(List<String> ressortPaths) {
        return Maybe.create(emitter -> {
            RootRessort rootRessort = null;
            if (ressortPaths != null && !ressortPaths.isEmpty()) {
                List<Ressort> ressorts = new ArrayList<>();
                for (String ressortPath : ressortPaths)
                    ressorts.add(map.get(ressortPath));
                // The combined root gets an empty id. A path that is missing from the map adds
                // null to the list.
                rootRessort = new RootRessort("", defaultIvwId, defaultAdZone, ressorts);
            }
            // Empty input, or an empty resulting list, completes without a value.
            if (rootRessort != null && !rootRessort.ressorts.isEmpty()) emitter.onSuccess(rootRessort);
            emitter.onComplete();
        });
    }

    public boolean saveSingleRessort(String identifier, Ressort ressort){
        if(identifier != null && !identifier.isEmpty() && ressort != null) {
            // Replaces any ressort already stored under the identifier.
            map.put(identifier, ressort);
            return true;
        }else{
            return false;
        }
    }
}
