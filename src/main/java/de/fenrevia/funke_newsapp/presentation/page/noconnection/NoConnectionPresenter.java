/*
 * Connects the no-connection view to clicks. Attaching asks the view to draw immediately, and a
 * click on the retry button id makes the view reload the main screen. Other ids are ignored, and
 * detach does nothing.
 */
package de.fenrevia.funke_newsapp.presentation.page.noconnection;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

public class NoConnectionPresenter implements Presenter<NoConnectionView> {

    private NoConnectionView view;

    @Override
    public void attach(NoConnectionView view) {
        this.view = view;
        load();
    }


    @Override
    public void detach() {
        // nothing to do here
    }


    @Override
    public void onClick(Clickable clickable) {
        switch (clickable.id) {
            case R.id.error_button:
                view.reloadMainScreen();
                break;
        }
    }


    private void load() {
        view.draw();
    }


}
