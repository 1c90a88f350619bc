/*
 * Routes WebView link navigation using link rules fetched from configuration when the client is
 * built. For a tapped link, getTarget finds the first matching rule and handleTarget opens the
 * home screen, a modal or the external browser, blocks the link, or lets the WebView load it. Page
 * start shows progress through IWebView and page finish hides it; the error callbacks send error
 * details to tracking when the flavor allows, and several of them also hide the progress. A
 * ClientState notes a started page so later override calls mark navigations as redirected, and
 * HTTP auth requests get configured credentials when both are present.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigPayWallForLinkedArticles;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigWebViewHtAccess;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseWebViewLinkRule;
import de.fenrevia.funke_newsapp.presentation.lib.interfaces.IWebView;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.OfflineManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomWebViewClient extends WebViewClient {

    /**
     * Only its presence matters: when non-null, URLs are checked for the plus-article hint
     * parameter named in configuration.
     */
    private final Presenter<?> articlePresenter;
    private static final String WILDCARD = "*";
    /**
     * Target names a link rule can carry; handleTarget acts on home, modal, external and block,
     * and any other name, self included, lets the WebView load the URL.
     */
    private static final String HOME = "home";
    private static final String MODAL = "modal";
    private static final String EXTERNAL = "external";
    private static final String BLOCK = "block";
    private static final String QUESTION_MARK = "?";
    private static final String SELF = "self";
    private final IWebView iWebView;
    /**
     * Tracks whether a page has started so override calls can mark the navigation as redirected;
     * onPageStarted recreates it if it is null.
     */
    private ClientState state;
    /**
     * Rules are checked in list order and the first match decides the target; with an empty list
     * no link is routed and every page loads in place.
     */
    private List<FirebaseWebViewLinkRule> webViewLinkRules = new ArrayList<>();
    private String authUser;
    private String authPass;


    public CustomWebViewClient(IWebView iWebView, FragmentActivity fragmentActivity, Presenter<?> articlePresenter) {
        super();
        this.iWebView = iWebView;
        this.articlePresenter = articlePresenter;
        this.state = new ClientState();
        // Rules and auth credentials are fetched once, when the client is built.
        webViewLinkRules = ConfigurationManager.createWebviewLinkConfig().getWebViewLinkRules();
        FirebaseConfigWebViewHtAccess firebaseConfigWebViewHtAccess = ConfigurationManager.createWebViewHtAccessConfig().getFirebaseConfigWebViewHtAccess();
        // Without the access config both credentials stay null and auth requests get only the
        // default handling.
        if (firebaseConfigWebViewHtAccess != null){
            authUser = firebaseConfigWebViewHtAccess.username;
            authPass = firebaseConfigWebViewHtAccess.password;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (state != null && state.hasStarted() && state != null) {
            state.setRedirected(true);
        }
        if (webViewLinkRules.isEmpty()) return false;
        if (view.getOriginalUrl() == null) return false;
        boolean hasPlusArticleHint = false;
        if (articlePresenter != null) {
            FirebaseConfigPayWallForLinkedArticles plusArticleHint = App.getFirebaseDataHolder().config.payWallForLinkedArticles;
            if (plusArticleHint != null && plusArticleHint.active && plusArticleHint.plusArticleHintParameterName != null && !plusArticleHint.plusArticleHintParameterName.isEmpty()) {
                //Check if article is a plus article
                String plusArticleHintParameter = plusArticleHint.plusArticleHintParameterName + "=true";
                // With a parameter name of "plus", the URL must contain "plus=true" somewhere to
                // count as carrying the hint.
                if (url.contains(plusArticleHintParameter)) {
                    hasPlusArticleHint = true;
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean hasPlusArticleHint = false;
        if (articlePresenter != null) {
            FirebaseConfigPayWallForLinkedArticles plusArticleHint = App.getFirebaseDataHolder().config.payWallForLinkedArticles;
            if (plusArticleHint != null && plusArticleHint.active && plusArticleHint.plusArticleHintParameterName != null && !plusArticleHint.plusArticleHintParameterName.isEmpty()) {
                //Check if article is a plus article
                String plusArticleHintParameter = plusArticleHint.plusArticleHintParameterName + "=true";
                if (request != null && request.getUrl() != null && request.getUrl().toString().contains(plusArticleHintParameter)) {
                    hasPlusArticleHint = true;
                }
            }
        }
        // Placed before the early returns, so every call after a page start records the redirect,
        // even for links that are not routed.
        if (state != null && state.hasStarted() && state != null) {
            state.setRedirected(true);
        }
        if (webViewLinkRules.isEmpty()) return false;
        if (request == null) return super.shouldOverrideUrlLoading(view, request);
        // Navigations without a user gesture load in place and bypass the rules.
        if (!request.hasGesture()) return false;
        if (request.getUrl() == null) return super.shouldOverrideUrlLoading(view, request);
        // Offline taps are cancelled outright: returning true stops the load and nothing else
        // opens.
        if (!OfflineManager.Companion.isConnected()) return true;
        final Uri url = request.getUrl();
        // E.g. a tapped URL whose first matching rule has target "modal" is passed to
        // loadUrlInModal together with the hint found above.
        return handleTarget(url.toString(), getTarget(url.toString()), hasPlusArticleHint);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Each error callback packs error_type, url, error_code and error_details into a Bundle;
        // if reading the error throws, the exception is printed and the partly filled Bundle is
        // still logged.
        Bundle params = new Bundle();
        try {
            String link = request.getUrl().toString();
            params.putString("error_type", "onReceivedError");
            params.putString("url", link);
            params.putString("error_code", String.valueOf(error.getErrorCode()));
            params.putString("error_details", error.getDescription().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logWebViewError(params);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default implementation cancels the load on any certificate error; this override only
        // adds logging.
        super.onReceivedSslError(view, handler, error);
        Bundle params = new Bundle();
        try {
            String link = error.getUrl();
            params.putString("error_type", "onReceivedSslError");
            params.putString("url", link);
            params.putString("error_code", String.valueOf(error.getPrimaryError()));
            params.putString("error_details", error.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logWebViewError(params);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Both intercept overrides return the default, so no resource request is replaced here.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (iWebView != null) {
            // Progress shows on every page start and is hidden on finish or by some of the error
            // callbacks below.
            iWebView.webViewClientShowProgress();
        }
        if (state == null) {
            // setStarted returns the state itself, so creating and flagging fit in one assignment.
            state = new ClientState().setStarted(true);
        } else {
            state.setStarted(true);
        }
        // The consent manager receives the view on each page start, before the default handling
        // runs.
        App.getComponent().getDataModule().getConsentManagement().maybeShareConsent(view);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
            iWebView.onPageLoaded(url);
        }
        // flush writes cookies held in memory to persistent storage, done once per finished page.
        CookieManager.getInstance().flush();
        super.onPageFinished(view, url);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
        }
        // Unlike the other error callbacks, logging sits inside the try here, so a failure while
        // building the Bundle skips the log; the two message objects fill the url and error_code
        // slots.
        try {
            Bundle params = new Bundle();
            params.putString("error_type", "onTooManyRedirects");
            params.putString("url", cancelMsg.toString());
            params.putString("error_code", continueMsg.toString());
            logWebViewError(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Legacy error callback; unlike the request-based one it also hides the progress
        // indicator.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
        }
        Bundle params = new Bundle();
        try {
            params.putString("error_type", "onReceivedError");
            params.putString("url", failingUrl);
            params.putString("error_code", String.valueOf(errorCode));
            params.putString("error_details", description);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logWebViewError(params);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // HTTP error statuses also hide the progress indicator, then log the status code and
        // reason phrase.
        if (iWebView != null) {
            iWebView.webViewClientHideProgress();
        }
        Bundle params = new Bundle();
        try {
            params.putString("error_type", "onReceivedHttpError");
            params.putString("url", request.getUrl().toString());
            params.putString("error_code", String.valueOf(errorResponse.getStatusCode()));
            params.putString("error_details", errorResponse.getReasonPhrase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logWebViewError(params);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Credentials are offered only when both are configured; the default handling runs
        // afterwards in every case.
        if (authUser != null && authPass!= null){
            handler.proceed(authUser, authPass);
        }
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * Returns the target of the first matching rule, or EXTERNAL when none matches. Rule forms: a
     * leading "*" matches a suffix, a trailing "*" a prefix, exactly two "*" a contained
     * substring, no "*" an exact URL, and a lone "*" stops the search with EXTERNAL.
     */
    private String getTarget(String url) {
        FirebaseWebViewLinkRule link;
        for (int i = 0; i < webViewLinkRules.size(); i++) {
            link = webViewLinkRules.get(i);
            // wildcard at start of URL
            if (Character.toString(link.url.charAt(0)).equals(WILDCARD) && returnWildcardCharacterCount(link.url) < 2 && link.url.length() > 1) {
                String modifiedLinkURl = link.url.substring(1);
                String modifiedURL = url;
                if (url.contains(QUESTION_MARK)) {
                    modifiedURL = url.substring(0, url.indexOf(QUESTION_MARK));
                }
                if (modifiedURL.endsWith(modifiedLinkURl)) {
                   return link.target;
                }
            } else if (Character.toString(link.url.charAt(link.url.length() - 1)).equals(WILDCARD) && returnWildcardCharacterCount(link.url) < 2 && link.url.length() > 1) {
                String modifiedURL = link.url.substring(0, link.url.length() - 1);
                // wildcard at end of URL
                if (url.startsWith(modifiedURL)) {
                    return link.target;
                }
            } else if (returnWildcardCharacterCount(link.url) == 2) {
                // wildcard on both sides
                String modifiedURL = link.url.replace(WILDCARD, "");
                // With a query, "*x*" matches when x appears in the part before "?" or "=x"
                // appears in the query, e.g. rule "*foo*" matches "?a=foo" and "/foo?a=1".
                if (url.contains(QUESTION_MARK)) {
                    String getQueryParameter = url.substring(url.indexOf(QUESTION_MARK));
                    if (url.substring(0, url.indexOf(QUESTION_MARK)).contains(modifiedURL) || (!getQueryParameter.isEmpty() && getQueryParameter.contains("="+link.url.substring (1, link.url.length()-1)))) {
                        return link.target;
                    }
                } else {
                    // Without a query, the stripped rule is searched in the whole URL, e.g.
                    // "*sport*" matches "x/sport/y".
                    if (url.contains(modifiedURL)) {
                        return link.target;
                    }
                }
            } else if (link.url.length() > 1 && url.equals(link.url)) {
                // no wildcard, need to this exact URL
                return link.target;
            } else if (link.url.length() == 1 && link.url.equals(WILDCARD)) {
                // no more wildcard rules, return EXTERNAL
                return EXTERNAL;
            }
        }
        // Also reached for rules with three or more "*", which match only a URL equal to the rule
        // text.
        return EXTERNAL;
    }

    /**
     * Returns true when the app takes over the link (home screen, modal, external browser) or
     * blocks it; an unknown target such as "self" returns false so the WebView loads the URL.
     */
    private boolean handleTarget(String url, String target, boolean hasPlusArticleHint) {
        switch (target) {
            case HOME:
                iWebView.openHome();
                break;
            case MODAL:
                handleModal(url, hasPlusArticleHint);
                break;
            case EXTERNAL:
                openInBrowser(url);
                break;
            case BLOCK:
                return true;
            default:
                return false;
        }
        return true;
    }

    private void handleModal(String uri, boolean hasPlusArticleHint) {
        iWebView.loadUrlInModal(uri, hasPlusArticleHint);
    }

    /**
     * Starts a view intent from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * outside an activity; when no app can open the URL, the exception is printed and the link is
     * dropped, though handleTarget still returns true.
     */
    private void openInBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getApplication().getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts "*" characters through repeated regex matches; e.g. "*news*" gives 2 and "news" gives
     * 0.
     */
    private int returnWildcardCharacterCount(String url) {
        Pattern pattern = Pattern.compile("([*])");
        Matcher matcher = pattern.matcher(url);
        int count = 0;
        while (matcher.find())
            count++;
        return count;
    }

    /**
     * Sends the Bundle as an "article_webview" event on "ArticleScreen" only when the build flavor
     * enables web view error tracking; any exception is printed and not rethrown.
     */
    private void logWebViewError (Bundle params){
        try {
            if (FlavorConfigurator.Companion.configuration().trackWebViewErrors()){
                App.getComponent().getDataModule().getTrackingRepository().trackEvent("ArticleScreen", "article_webview", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags for the current page; this client reads only started, and sets only started and
     * redirected.
     */
    private static class ClientState {

        private boolean started = false;
        private boolean isRedirected = false;
        private String lastFinishedUrl = "";

        private boolean hadUrlAlreadyFinished(String url) {
            return lastFinishedUrl.equals(url);
        }

        public boolean hasAnotherVersionOfTheSameUrlFinished(String url) {
            return "".equals(url);
        }

        private boolean hasStarted() {
            return started;
        }

        private boolean isRedirected() {
            return isRedirected;
        }

        private void setLastFinishedUrl(String lastFinishedUrl) {
            this.lastFinishedUrl = lastFinishedUrl;
        }

        private void setRedirected(boolean redirected) {
            isRedirected = redirected;
        }

        private ClientState setStarted(boolean started) {
            this.started = started;
            return this;
        }
    }
}
