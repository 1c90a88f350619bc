/*
 * Callbacks through which a web view client reports loading progress and requests home or modal
 * navigation.
 */
package de.fenrevia.funke_newsapp.presentation.lib.interfaces;

public interface IWebView {

    void webViewClientShowProgress();

    void webViewClientHideProgress();

    void onPageLoaded(String uri);

    void openHome();

    void loadUrlInModal(String uri, boolean hasPlusArticleHint);
}
