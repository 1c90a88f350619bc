/*
 * View contract for the no-connection screen: drawing and reloading the main screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.noconnection;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface NoConnectionView extends PresenterView {

    void draw();

    void reloadMainScreen();
}
