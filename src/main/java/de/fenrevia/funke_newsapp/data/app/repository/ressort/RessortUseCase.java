/*
 * Answers ressort requests by first waiting for the Firebase config. It then tries the persisted
 * preload cache in RessortCacheController and falls back to RessortRepository with the requested
 * strategy. After each successful request it may start a background refresh of every ressort in
 * the menu of the Structure given to setStructure, guarded by the controller's renew flag. That
 * refresh matters only for what it writes to the caches.
 */
package de.fenrevia.funke_newsapp.data.app.repository.ressort;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class RessortUseCase{

    private final RessortRepository repository;
    private final FirebaseRepository firebaseRepository;
    private Structure structure;
    private final SharedPreferencesModule sharedPreferencesModule;

    public RessortUseCase(RessortRepository ressortRepository, FirebaseRepository firebaseRepository, SharedPreferencesModule sharedPreferencesModule) {
        this.repository = ressortRepository;
        this.firebaseRepository = firebaseRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }


    public Single<List<Ressort>> getResorts(DataSourceStrategy dataSourceStrategy, String resortPathIdentifier, boolean refreshCache) {
        // The renewal check runs only after a successful fetch and never changes the returned
        // list; an error skips it.
        return firebaseRepository.getFirebaseDataHolder().flatMap(firebaseDataHolder -> doGetResorts(dataSourceStrategy, resortPathIdentifier, firebaseDataHolder, refreshCache).flatMap(ressorts -> {
            RessortCacheController ressortCacheController = App.getComponent().getDataModule().provideRessortCacheController();
            renewCacheIfNeeded(ressortCacheController, firebaseDataHolder);
            return Single.just(ressorts);
        }));
    }





    private Single<List<Ressort>> doGetResorts(DataSourceStrategy dataSourceStrategy, String identifier, FirebaseDataHolder firebaseDataHolder, boolean refreshCache) {
        // Normalizing once gives the persisted lookup and the repository fetch the same key that
        // RessortCache.save writes under; normalizing again changes nothing.
        String resortPathIdentifier = RessortCache.ressortCacheIdentifier(identifier);

        RessortCacheController ressortCacheController = App.getComponent().getDataModule().provideRessortCacheController();

        // refreshCache bypasses the persisted copy, and with preloading off that copy is never
        // read. A missing or expired entry falls through to the repository.
        if(!refreshCache && firebaseDataHolder.config.ressortPreloadingEnabled) {
            List<Ressort> ressorts = ressortCacheController.getCachedRessort(resortPathIdentifier, firebaseDataHolder.config.ressortCachingTime);
            if(ressorts != null) return Single.just(ressorts);
        }
        return repository.fetchResort(dataSourceStrategy, resortPathIdentifier);
    }


    /**
     * Refetches the ressorts of the structure's menu. Does nothing until a structure has been set,
     * when renewal is disabled, when preloading is off, or when Wi-Fi is not connected.
     */
    private void renewCacheIfNeeded(RessortCacheController ressortCacheController, FirebaseDataHolder firebaseDataHolder){
        // No renewal happens until setStructure has been called.
        if(structure == null) return;
        if(!ressortCacheController.isShouldRenewCache() || !firebaseDataHolder.config.ressortPreloadingEnabled) return;
        if(App.isWifiConnected()){
            Single<List<Ressort>> ressorts;
            List<String> ressortList = new ArrayList<>();
            if (structure.menu.structureRessorts != null) {
                for (StructureRessort structureRessort : structure.menu.structureRessorts) {
                    ressortList.add(structureRessort.id);
                }
            }
            // The flag is cleared before any subscription, so later calls skip renewal even if
            // these fetches fail.
            ressortCacheController.setShouldRenewCache(false);
            // Each renewal creates a new pool of two threads.
            Scheduler scheduler = Schedulers.from(Executors.newFixedThreadPool(2));
            for(String path : ressortList){
                if(path == null) continue;
                // CLOUD_ONLY sends each fetch through RessortCache.save, which persists the result
                // under the normalized path while preloading is enabled. The observer ignores the
                // returned lists, so that write is the only lasting effect.
                ressorts = repository.fetchResort(DataSourceStrategy.CLOUD_ONLY, RessortCache.ressortCacheIdentifier(path));
                ressorts.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new RessortUseCaseObserver(this));
            }
        }

    }

    public void setStructure(Structure structure) {
        this.structure = structure;
    }

}
