/*
 * Keeps at most one structure in memory, together with the URL it came from. Reading, replacing
 * and clearing it are exposed as lazy Rx sources, so each action runs only when subscribed.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure;

import de.fenrevia.funke_newsapp.data.app.model.structure.Structure;
import de.fenrevia.funke_newsapp.presentation.lib.Tuple;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public class StructureCache {

    private Tuple<String, Structure> cache;

    /**
     * Emits the held structure, or completes empty when nothing is held; after onSuccess the Maybe
     * ignores the following onComplete.
     */
    Maybe<Structure> get() {
        return Maybe.create(e -> {
            if (cache != null) {
                e.onSuccess(cache.y);
            }
            e.onComplete();

        });
    }

    Single<Structure> save(String url, Structure structure) {
        return Single.fromCallable(() -> {
            cache = new Tuple<>(url, structure);
            return cache.y;
        });
    }

    Completable clear() {
        return Completable.create(e -> {
            cache = null;
            e.onComplete();
        });
    }
}
