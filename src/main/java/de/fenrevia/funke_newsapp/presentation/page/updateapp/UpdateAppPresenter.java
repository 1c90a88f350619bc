/*
 * Builds the update screen's view model from ConfigurationManager when a view attaches, and routes
 * the button click to the store. The view is held from attach onward; detach does nothing, so the
 * reference stays after onStop.
 */
package de.fenrevia.funke_newsapp.presentation.page.updateapp;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.model.updateapp.UpdateAppViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;

public class UpdateAppPresenter implements Presenter<UpdateAppView> {

    private UpdateAppView view;

    @Override
    public void attach(UpdateAppView view) {
        this.view = view;
        load();
    }

    /**
     * Runs inside attach, so view is already set when draw is called.
     */
    private void load() {
        final ConfigurationManager.UpdateAppConfig config = ConfigurationManager.createUpdateAppConfig();
        UpdateAppViewModel updateAppViewModel = new UpdateAppViewModel(config.getTitle(), config.getDescription(), config.getStyleModelView());
        view.draw(updateAppViewModel);
    }

    @Override
    public void detach() {

    }

    @Override
    public void onClick(Clickable clickable) {
        // Only the update button id triggers anything; other clicks are ignored.
        if (clickable.id == R.id.update_app_button) {
            view.openPlayStore();
        }
    }
}
