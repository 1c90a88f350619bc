/*
 * Holds the data carried by navigation events on the JavaScript bridge: links, menu entries,
 * articles in full or short form, and pagers that map keys to article lists.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData

/**
 * Groups the payload types only; each nested class implements JsEventData rather than extending
 * this class.
 */
sealed class NavigationHandlerModels {

    data class TLink(
        val url: String,
        val destination: String
    ) : JsEventData

    data class TMainMenuEntry(
        val id: String
    ) : JsEventData

    data class TArticle(
        val id: String,
        val title: String,
        val topic: String,
        val pictureUrl: String,
        val teaserText: String,
        val publishDate: Long,
        val url: String,
        val shareUrl: String,
        val pagerId: String?,
        val paywall:Boolean
    ) : JsEventData

    data class TArticleSimple(
        val url: String,
        val id: String,
        val pagerId: String?
    ) : JsEventData

    /**
     * Defaults to an empty map, so an event without pagers still builds.
     */
    data class TArticlesPager(
        val pagers: Map<String, List<TArticle>> = mapOf()
    ) : JsEventData

    /**
     * Same keyed layout as TArticlesPager, holding TArticleSimple entries.
     */
    data class TArticlePagerSimple(
        val pagers: Map<String, List<TArticleSimple>> = mapOf()
    ) : JsEventData

}
