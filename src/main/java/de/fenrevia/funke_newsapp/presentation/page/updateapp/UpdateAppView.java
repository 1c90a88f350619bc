/*
 * Contract between the update presenter and its screen: draw shows the configured title, text and
 * style, and openPlayStore leaves for the store.
 */
package de.fenrevia.funke_newsapp.presentation.page.updateapp;

import de.fenrevia.funke_newsapp.presentation.model.updateapp.UpdateAppViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface UpdateAppView extends PresenterView {

    void draw(UpdateAppViewModel updateAppViewModel);

    void openPlayStore();

}
