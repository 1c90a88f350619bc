/*
 * Wires up the card WebView and relays UI actions. setUpWebView installs the loading client, the
 * JavaScript bridge and the web settings. onClick turns a back-arrow click into backButtonClicked
 * on the attached view, and openScanner signals the shared MainViewModel. attach must run before
 * onClick, because mView is set only there.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.funke_newsapp.util.CookieHelper;

public class MyCardPresenter implements Presenter<MyCardView> {

  private MyCardView mView;
  private final MainViewModel mainViewModel;


  public MyCardPresenter(MainViewModel mainViewModel) {
    this.mainViewModel = mainViewModel;
  }

  @Override
  public void attach(MyCardView view) {
    mView = view;
  }

  @Override
  public void detach() {

  }

  @Override
  public void onClick(Clickable clickable) {
    int id = clickable.id;
    if (id == R.id.navigation_back_click_area) {
      mView.backButtonClicked();
    }
  }

  public void openScanner() {
    // Posts null as an event, so observers react to the change, not the value; postValue works
    // from any thread, which matters because this call arrives from the JavaScript bridge.
    mainViewModel.openMyCardScannerLiveData.postValue(null);
  }

  public void setUpWebView(WebView webView, IWebView iWebView, MyCardJSView jsView) {
    // The fragment passes itself as both iWebView and jsView, so it receives both page events and
    // JavaScript calls.
    webView.setWebViewClient(new MYCardWebViewClient(iWebView));
    webView.setWebChromeClient(new WebChromeClient());
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    // Page script reaches the annotated methods of MyCardWebViewInterface as
    // window.appInterfaceAndroid.
    webView.addJavascriptInterface(new MyCardWebViewInterface(jsView), "appInterfaceAndroid");

    WebSettings webSettings = webView.getSettings();
    // The user agent comes from remote config, so pages see the app's configured identity.
    webSettings.setUserAgentString(App.getFirebaseDataHolder().config.userAgent);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setSupportZoom(false);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    webSettings.setAllowContentAccess(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setDisplayZoomControls(false);

    CookieHelper.getInstance().adjustCookies();
  }
}
