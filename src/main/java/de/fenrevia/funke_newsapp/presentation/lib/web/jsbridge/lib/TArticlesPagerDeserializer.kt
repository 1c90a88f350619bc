/*
 * Builds a TArticlesPager from JSON by hand. It walks the "pagers" object and maps each pager id
 * to a list of TArticle, giving every field a default when it is missing. The helper extensions
 * below are shared with TArticlesPagerSimpleDeserializer.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels
import java.lang.reflect.Type

/**
 * Reads "pagers" (pager id to article list) of a setArticlePager message. A missing "pagers" gives
 * no pagers; an article's missing texts are empty, its date 0, paywall false and its pager id is
 * the key it is listed under.
 */
class TArticlesPagerDeserializer : JsonDeserializer<NavigationHandlerModels.TArticlesPager> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NavigationHandlerModels.TArticlesPager {
        // mapValues keeps each pager id as the key and hands it in as a fallback. Example:
        // {"pagers":{"p1":[{"id":"a"}]}} gives p1 with one article whose id is "a", other texts
        // "", date 0, pagerId "p1" and paywall false. A list entry that is not a JSON object makes
        // asJsonObject throw.
        val pagers = json.asJsonObject.pagers().mapValues { (pagerId, articles) ->
            articles.map { it.asJsonObject }.map { article ->
                NavigationHandlerModels.TArticle(
                    article.string("id"),
                    article.string("title"),
                    article.string("topic"),
                    article.string("pictureUrl"),
                    article.string("teaserText"),
                    article.get("publishDate")?.takeUnless { it.isJsonNull }?.asLong ?: 0L,
                    article.string("url"),
                    article.string("shareUrl"),
                    article.optString("pagerId") ?: pagerId,
                    article.get("paywall")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
                )
            }
        }
        return NavigationHandlerModels.TArticlesPager(pagers)
    }
}

/**
 * The "pagers" object as pager id to the JSON array of its articles.
 */
internal fun JsonObject.pagers(): Map<String, List<JsonElement>> =
    getAsJsonObject("pagers")?.entrySet()?.associate { (pagerId, articles) -> pagerId to articles.asJsonArray.toList() } ?: mapOf()

/**
 * A missing field and a JSON null both give null. A value that is not a string is converted by
 * Gson's asString, and an object or array there throws.
 */
internal fun JsonObject.optString(name: String): String? =
    get(name)?.takeUnless { it.isJsonNull }?.asString

/**
 * Same as optString, but gives "" in place of null, so an article field is never null.
 */
internal fun JsonObject.string(name: String): String = optString(name) ?: ""
