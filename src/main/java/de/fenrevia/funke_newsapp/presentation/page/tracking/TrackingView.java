/*
 * Lets the presenter pass the screen its header-and-item list.
 */
package de.fenrevia.funke_newsapp.presentation.page.tracking;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

import java.util.List;

interface TrackingView extends PresenterView {

    void setData(List<Object> data);
}
