/*
 * Pairs a list of Ressort objects with a long cache time; both are fixed at construction, and the
 * getters hand back the same list reference without copying.
 */
package de.fenrevia.funke_newsapp.data.app.model.ressort;

import java.util.List;

public class LocalResort {
    private final long cacheTime;
    private final List<Ressort> ressorts;


    public LocalResort(List<Ressort> ressorts, long cacheTime) {
        this.cacheTime = cacheTime;
        this.ressorts = ressorts;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public List<Ressort> getRessorts() {
        return ressorts;
    }
}
