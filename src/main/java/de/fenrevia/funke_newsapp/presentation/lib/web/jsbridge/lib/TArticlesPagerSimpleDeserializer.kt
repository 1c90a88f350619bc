/*
 * Builds a TArticlePagerSimple from JSON. It turns each pager id in "pagers" into a list of url,
 * id and pagerId entries, using the same helpers and fallbacks as the full article deserializer.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels
import java.lang.reflect.Type

/**
 * Reads "pagers" (pager id to list of url and id) of a setArticlePagerSimple message, with the
 * same rules as TArticlesPagerDeserializer.
 */
class TArticlesPagerSimpleDeserializer : JsonDeserializer<NavigationHandlerModels.TArticlePagerSimple> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NavigationHandlerModels.TArticlePagerSimple {
        // Example: {"pagers":{"p2":[{"url":"u"}]}} gives p2 with one entry: url "u", id "" and
        // pagerId "p2", because the entry has no "pagerId" of its own.
        val pagers = json.asJsonObject.pagers().mapValues { (pagerId, articles) ->
            articles.map { it.asJsonObject }.map { article ->
                NavigationHandlerModels.TArticleSimple(
                    article.string("url"),
                    article.string("id"),
                    article.optString("pagerId") ?: pagerId
                )
            }
        }
        return NavigationHandlerModels.TArticlePagerSimple(pagers)
    }
}
