/*
 * Connects the tracking screen to TrackingRepository. On attach it records a page view and loads
 * the data. It walks the configured tracking sections and refreshes each system's selected flag
 * from the repository's consent state. It then hands the view a flat list of headers and cell
 * items. Toggle changes are written back through setTrackingEnabled. The view reference is held
 * only between attach and detach.
 */
package de.fenrevia.funke_newsapp.presentation.page.tracking;

import com.cleverpush.CleverPush;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSection;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSystem;
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

import java.util.ArrayList;

class TrackingPresenter implements Presenter<TrackingView> {

    private final TrackingRepository trackingRepository;

    private TrackingView view;

    public TrackingPresenter(TrackingRepository trackingRepository) {
        this.trackingRepository = trackingRepository;
    }

    @Override
    public void attach(TrackingView view) {
        this.view = view;
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Tracking Seite");
        load();
    }

    public TrackingCellItem createItem(TrackingSystem trackingSystem) {
        return new TrackingCellItem(trackingSystem);
    }

    @Override
    public void detach() {
        this.view = null;
    }

    @Override
    public void onClick(Clickable clickable) {

    }

    /**
     * Sections A with systems x and y, and B with z, give [A, x, y, B, z]. The selected flag is
     * set on the config's own TrackingSystem objects, and the adapter reads it to set each switch.
     */
    void load() {
        ArrayList<Object> list = new ArrayList<>();

        for (TrackingSection section : App.getFirebaseDataHolder().config.trackingSections) {
            list.add(section);
            for (TrackingSystem trackingSystem : section.getSystems()) {
                boolean enabled = trackingRepository.isTrackingEnabledWithConsent(trackingSystem.getId());
                trackingSystem.setSelected(enabled);

                list.add(createItem(trackingSystem));
            }
        }

        view.setData(list);
    }

    /**
     * An id equal to cleverpush, ignoring case, also passes the consent to the CleverPush SDK.
     */
    void setTrackingEnabled(String trackingSystem, boolean enabled) {
        trackingRepository.setTrackingEnabled(App.getApplication().getApplicationContext(), trackingSystem, enabled);
        if (trackingSystem.equalsIgnoreCase("cleverpush")) {
            CleverPush.getInstance(App.getApplication()).setTrackingConsent(enabled);
        }
    }

    /**
     * A fixed list of ids, independent of the configured sections, used by accept-all.
     */
    public ArrayList<String> getTrackingPlatforms() {
        ArrayList<String> list = new ArrayList<>();
        list.add("googleAndFirebaseAnalytics");
        list.add("cleverpush");
        list.add("firebaseCrashlytics");
        return list;
    }
}
