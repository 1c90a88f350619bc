/*
 * Forwards WebView page-loading events to an IWebView, so the host can show or hide a progress bar
 * and record finished pages. A page start shows progress. A page finish hides it and reports the
 * URL. Legacy errors, HTTP errors and too many redirects hide it, while request-based and SSL
 * errors are only logged. The listener may be null, and then every callback only falls through to
 * the default WebViewClient behaviour.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycard;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView;

import timber.log.Timber;

/**
 * The WebViewClient of the MyCard WebView, reporting its loading phases to an IWebView.
 */
public class MYCardWebViewClient extends WebViewClient {

    /**
     * Receiver of progress and page-loaded callbacks; it may be null, so every use is guarded.
     */
    private final IWebView iWebView;

    MYCardWebViewClient(IWebView iWebView) {
        this.iWebView = iWebView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Progress is hidden before the URL is reported; in MyCardFragment, onPageLoaded is where
        // the URL enters the browse history and the history lock is released.
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
            iWebView.onPageLoaded(url);
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (iWebView != null && iWebView != null)
            iWebView.webViewClientShowProgress();

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only this older error overload hides the progress bar; the request-based overload below
        // just logs.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Timber.e("WebView received an Error.");
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // An HTTP error status also ends the progress display, even though onPageFinished may
        // follow.
        super.onReceivedHttpError(view, request, errorResponse);

        if (iWebView != null)
            iWebView.webViewClientHideProgress();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        Timber.e("WebView received an SSL Error.");
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);

        if (iWebView != null)
            iWebView.webViewClientHideProgress();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Defers to the default, which returns false, so links are not intercepted and every
        // navigation stays in this WebView and ends in onPageFinished.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
