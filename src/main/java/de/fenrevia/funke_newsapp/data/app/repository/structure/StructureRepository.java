/*
 * Chooses where a structure comes from according to a DataSourceStrategy: the in-memory cache, the
 * network, or the cache with a network fallback. Every network result is written to the cache
 * before it is emitted.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure;

import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.data.app.repository.DataSourceStrategy;

import io.reactivex.Completable;
import io.reactivex.Single;

public class StructureRepository {
    private final StructureCache cache;
    private final StructureCloud cloud;

    public StructureRepository(StructureCache cache, StructureCloud cloud) {
        this.cache = cache;
        this.cloud = cloud;
    }

    /**
     * The fallback Single is built on every call but subscribed to, and so fetched, only when the
     * cache completes empty.
     */
    private Single<Structure> getStructureFromCacheFirst(String endpoint) {
        return cache.get()
                .switchIfEmpty(getStructureFromServerAndCache(endpoint));
    }

    private Single<Structure> getStructureFromServerAndCache(String endpoint) {
        return cloud.get(endpoint)
                .flatMap(structure -> cache.save(endpoint, structure));
    }

    /**
     * Fails with NoSuchElementException when nothing is cached, because toSingle needs a value.
     */
    private Single<Structure> getStructureFromCacheOnly() {
        return cache.get().toSingle();
    }

    Completable clearCache() {
        return cache.clear();
    }

    /**
     * Any strategy other than CLOUD_ONLY or CACHE_ONLY falls through to cache-first.
     */
    Single<Structure> getStructure(DataSourceStrategy strategy, String endpoint) {
        if (strategy.equals(DataSourceStrategy.CLOUD_ONLY)) {
            return getStructureFromServerAndCache(endpoint);
        } else if (strategy.equals(DataSourceStrategy.CACHE_ONLY)) {
            return getStructureFromCacheOnly();
        } else {
            return getStructureFromCacheFirst(endpoint);
        }
    }
}
