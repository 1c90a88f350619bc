/*
 * Handles navigation requests posted by the web page: toggling swipe navigation, opening links,
 * articles and menu entries, setting article pagers, and reloading one or all web views. Messages
 * arrive as JSON on postMessage, move onto the main thread and are routed by their "action" field.
 * Swipe and reload actions act through the constructor callbacks or an app-wide broadcast. The
 * others are parsed with gson and forwarded as (action, payload) pairs through
 * EventHelper.dispatchEvent. Each handled action finishes by passing a Navigation return call
 * carrying true or false to evaluateJs.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib.TArticlesPagerDeserializer
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib.TArticlesPagerSimpleDeserializer
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.util.EventHelper
import org.json.JSONObject

/**
 * The default gson registers custom deserializers for the two pager types, and Gson reflection
 * reads every other model; passing a different Gson drops both registrations.
 */
class NavigationHandler(
    private val evaluateJs: (jsCode: String) -> Unit,
    private val loadPage: (page: String) -> Unit,
    private val reloadPage: () -> Unit,
    private val enableSwipe: () -> Unit,
    private val disableSwipe: () -> Unit,
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(NavigationHandlerModels.TArticlesPager::class.java, TArticlesPagerDeserializer())
        .registerTypeAdapter(NavigationHandlerModels.TArticlePagerSimple::class.java, TArticlesPagerSimpleDeserializer())
        .create()
){
    companion object {
        const val NAME = "navigationHandler"
    }

    /**
     * Android calls this method on a background thread, so all routing and callbacks are posted to
     * the main looper rather than run here.
     */
    @JavascriptInterface
    fun postMessage(data: String) {
        try {
            // Parsing happens inside the posted block, where a malformed JSON or missing "action"
            // is caught; the outer catch only guards scheduling.
            Handler(Looper.getMainLooper()).post {
                try {
                    // A missing "action" throws and the inner catch swallows it; an action not
                    // listed here matches no branch, so the page gets no reply.
                    when (JSONObject(data).getString("action")) {
                        ENABLE_SWIPE_NAVIGATION         -> handleSwipeNavigation(true)
                        DISABLE_SWIPE_NAVIGATION        -> handleSwipeNavigation(false)
                        OPEN_LINK                       -> handleOpenLink(data)
                        OPEN_ARTICLE                    -> handleOpenArticle(data)
                        OPEN_ARTICLE_SIMPLE             -> handleOpenArticleSimple(data)
                        RELOAD_ALL_WEBVIEWS             -> reloadAllWebViews()
                        RELOAD_WEBVIEW                  -> reloadCurrentWebView()
                        SET_ARTICLE_PAGER               -> handleSetArticlePager(data)
                        SET_ARTICLE_PAGER_SIMPLE        -> handleOpenArticlePagerSimple(data)
                        OPEN_MAIN_MENU_ENTRY            -> handleOpenMainMenuEntry(data)
                    }
                } catch (e: Exception) {}
            }
        } catch (e: Exception) {}
    }

    /**
     * The flag chooses both the callback and the reply function, so enable always answers through
     * returnEnableSwipeNavigation and disable through returnDisableSwipeNavigation; false is sent
     * only when the callback or the true reply throws.
     */
    private fun handleSwipeNavigation(isEnabled: Boolean) {
        if (isEnabled) {
            try {
                enableSwipe()
                returnEnableSwipeNavigation(true)
            } catch (e: Exception) {
                returnEnableSwipeNavigation(false)
            }
        } else {
            try {
                disableSwipe()
                returnDisableSwipeNavigation(true)
            } catch (e: Exception) {
                returnDisableSwipeNavigation(false)
            }
        }
    }

    private fun handleOpenArticle(data: String) {
        try {
            // The same string that was routed on "action" is handed to gson whole; gson ignores
            // keys that the model does not declare.
            val article = gson.fromJson(data, NavigationHandlerModels.TArticle::class.java)

            if(article != null) {
                // The event is dispatched before the reply, so true is sent only after
                // dispatchEvent has returned; if it throws, the catch answers false instead.
                EventHelper.dispatchEvent(Pair(OPEN_ARTICLE, article))
                returnOpenArticle(true)
            } else {
                returnOpenArticle(false)
            }

        } catch (e: Exception) {
            returnOpenArticle(false)
        }
    }

    private fun handleOpenLink(data: String) {
        try {
            val link = gson.fromJson(data, NavigationHandlerModels.TLink::class.java)

            if(link != null) {
                // Only a link whose destination equals "self" is loaded through loadPage; every
                // other destination reaches listeners only through the event. Example: destination
                // "self" with url U calls loadPage(U), then dispatches the link, then replies
                // true, while destination "external" skips loadPage.
                if (link.destination == LINK_TARGET_SELF) {
                    loadPage(link.url)
                }
                EventHelper.dispatchEvent(Pair(OPEN_LINK, link))
                returnOpenLink(true)
            } else {
                returnOpenLink(false)
            }

        } catch (e: Exception) {
            returnOpenLink(false)
        }
    }

    private fun reloadAllWebViews() {
        try {
            // The "actionReload" broadcast is limited by setPackage to receivers in this app's own
            // package, and sendBroadcast returns without waiting for them, so true only means the
            // broadcast was sent.
            App.getApplication().sendBroadcast(
                Intent("actionReload").setPackage(App.getApplication().packageName)
            )

            returnReloadAllWebviews(true)
        } catch (e: Exception) {
            returnReloadAllWebviews(false)
        }
    }

    private fun reloadCurrentWebView() {
        try {
            // The true reply only means that reloadPage returned without throwing.
            reloadPage()
            returnReloadWebview(true)
        } catch (e: Exception) {
            returnReloadWebview(false)
        }
    }

    private fun handleSetArticlePager(data: String) {
        try {
            // TArticlesPagerDeserializer, registered in the default gson, reads this type, so its
            // parsing rules live there and not in reflection.
            val pager = gson.fromJson(data, NavigationHandlerModels.TArticlesPager::class.java)

            if (pager != null) {
                EventHelper.dispatchEvent(Pair(SET_ARTICLE_PAGER, pager))
                returnSetArticlePager(true)
            } else {
                returnSetArticlePager(false)
            }
        } catch (e: Exception) {
            returnSetArticlePager(false)
        }
    }

    private fun handleOpenMainMenuEntry(data: String) {
        try {
            // This uses the same parse, null-check, dispatch and reply order as handleOpenArticle,
            // keyed by OPEN_MAIN_MENU_ENTRY.
            val entry = gson.fromJson(data, NavigationHandlerModels.TMainMenuEntry::class.java)

            if(entry != null) {
                EventHelper.dispatchEvent(Pair(OPEN_MAIN_MENU_ENTRY, entry))
                returnOpenMainMenuEntry(true)
            } else {
                returnOpenMainMenuEntry(false)
            }

        } catch (e: Exception) {
            returnOpenMainMenuEntry(false)
        }
    }

    private fun handleOpenArticleSimple(data: String) {
        try {
            val simple = gson.fromJson(data, NavigationHandlerModels.TArticleSimple::class.java)

            if(simple != null) {
                EventHelper.dispatchEvent(Pair(OPEN_ARTICLE_SIMPLE, simple))
                returnOpenArticleSimple(true)
            } else {
                returnOpenArticleSimple(false)
            }

        } catch (e: Exception) {
            returnOpenArticleSimple(false)
        }
    }

    /**
     * This handles SET_ARTICLE_PAGER_SIMPLE: TArticlesPagerSimpleDeserializer reads the payload,
     * the event is keyed SET_ARTICLE_PAGER_SIMPLE, and the reply goes through
     * returnOpenArticlePagerSimple.
     */
    private fun handleOpenArticlePagerSimple(data: String) {
        try {
            val simple = gson.fromJson(data, NavigationHandlerModels.TArticlePagerSimple::class.java)

            if(simple != null) {
                EventHelper.dispatchEvent(Pair(SET_ARTICLE_PAGER_SIMPLE, simple))
                returnOpenArticlePagerSimple(true)
            } else {
                returnOpenArticlePagerSimple(false)
            }

        } catch (e: Exception) {
            returnOpenArticlePagerSimple(false)
        }
    }

    /**
     * Each return helper builds a single call on window.Web2Native2Web.Web2Native.Navigation with
     * the Boolean interpolated as a bare true or false literal.
     */
    private fun returnEnableSwipeNavigation(hasSuccessfullyEnabledSwipeNavigation: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Navigation.returnEnableSwipeNavigation($hasSuccessfullyEnabledSwipeNavigation);")
    }

    private fun returnDisableSwipeNavigation(hasSuccessfullyDisabledSwipeNavigation: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Navigation.returnDisableSwipeNavigation($hasSuccessfullyDisabledSwipeNavigation);")
    }

    private fun returnOpenArticle(hasSuccessfullyOpenedArticle: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Navigation.returnOpenArticle($hasSuccessfullyOpenedArticle);")
    }

    private fun returnOpenLink(hasSuccessfullyOpenedLink: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Navigation.returnOpenLink($hasSuccessfullyOpenedLink);")
    }

    private fun returnReloadAllWebviews(hasSuccessfullyReloadedAllWebviews: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Navigation.returnReloadAllWebviews($hasSuccessfullyReloadedAllWebviews);")
    }

    private fun returnReloadWebview(hasSuccessfullyReloadedCurrentWebview: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Navigation.returnReloadWebview($hasSuccessfullyReloadedCurrentWebview);")
    }

    private fun returnSetArticlePager(hasSuccessfullySetArticlePager: Boolean) {
        evaluateJs("window.Web2Native2Web.Web2Native.Navigation.returnSetArticlePager($hasSuccessfullySetArticlePager);")
    }

    private fun returnOpenMainMenuEntry(hasSuccessfullyOpenedMainMenuEntry: Boolean) {
        evaluateJs("evaluateJs(\"window.Web2Native2Web.Web2Native.Navigation.returnOpenMainMenuEntry($hasSuccessfullyOpenedMainMenuEntry);\")")
    }

    private fun returnOpenArticleSimple(hasSuccessfullyOpenedArticle: Boolean) {
        evaluateJs("evaluateJs(\"window.Web2Native2Web.Web2Native.Navigation.returnOpenArticleSimple($hasSuccessfullyOpenedArticle);\")")
    }

    private fun returnOpenArticlePagerSimple(hasSuccessfullyOpenedArticlePager: Boolean) {
        evaluateJs("evaluateJs(\"window.Web2Native2Web.Web2Native.Navigation.returnSetArticlePagerSimple($hasSuccessfullyOpenedArticlePager);\")")
    }
}
