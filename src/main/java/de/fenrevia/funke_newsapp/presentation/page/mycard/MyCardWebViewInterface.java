/*
 * Exposes openScanner and setPageTitle to page JavaScript and forwards them to a MyCardJSView,
 * doing nothing when it is null. Calls arrive off the main thread, so the receiver must switch
 * threads for UI work.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.webkit.JavascriptInterface;

public class MyCardWebViewInterface {

    private final MyCardJSView view;

    MyCardWebViewInterface(MyCardJSView view) {
        this.view = view;
    }

    @JavascriptInterface
    public void openScanner() {
        if (view != null) {
            view.openScanner();
        }
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
        if (view != null) {
            view.setPageTitle(title);
        }
    }
}
