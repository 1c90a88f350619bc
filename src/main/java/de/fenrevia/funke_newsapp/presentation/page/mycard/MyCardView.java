/*
 * Lets a presenter hand the view a url to load and trigger the back action.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView;

public interface MyCardView extends PresenterView {

    void backButtonClicked();

    void loadUrl(String url);
}
