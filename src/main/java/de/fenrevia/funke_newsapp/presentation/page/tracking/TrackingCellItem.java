/*
 * Wraps one TrackingSystem so the adapter can tell switch rows from section headers by type; the
 * wrapped system carries the toggle state.
 */
package de.fenrevia.funke_newsapp.presentation.page.tracking;

import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSystem;

public class TrackingCellItem {

    private TrackingSystem trackingSystem;

    public TrackingCellItem(TrackingSystem trackingSystem) {
        this.trackingSystem = trackingSystem;
    }

    public TrackingSystem getTrackingSystem() {
        return trackingSystem;
    }
}
