/*
 * Checks how the two custom deserializers turn pager messages into model objects. Each key of
 * pagers maps to its list of articles, and fields the page leaves out become empty strings, zero
 * or false. A missing pagerId is taken from the key, while a given one is kept. A message with no
 * pagers at all yields an empty map.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.lib

import com.google.gson.GsonBuilder

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The pager messages of the web pages, read with the Gson that NavigationHandler builds.
 */
class TArticlesPagerDeserializerTest {

    /**
     * Only the two pager types get custom adapters; everything else is read by Gson's defaults.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(NavigationHandlerModels.TArticlesPager::class.java, TArticlesPagerDeserializer())
        .registerTypeAdapter(NavigationHandlerModels.TArticlePagerSimple::class.java, TArticlesPagerSimpleDeserializer())
        .create()

    @Test
    fun articlePagerKeepsEachPagersArticlesAndFillsWhatThePageLeftOut() {
        val pager = gson.fromJson(
            """{"action":"setArticlePager","pagers":{"sport":[
                {"id":"a1","title":"Derby","topic":"Fußball","publishDate":1700000000000,"url":"http://127.0.0.1/a1",
                 "shareUrl":"http://127.0.0.1/s/a1","paywall":true,"pagerId":"top"},
                {"id":"a2","url":"http://127.0.0.1/a2"}]}}""",
            NavigationHandlerModels.TArticlesPager::class.java
        )

        // Destructuring takes the first two articles, and getValue fails if the sport key is
        // absent.
        val (first, second) = pager.pagers.getValue("sport")
        // The message's own pagerId top is kept over the key sport, and the two fields the message
        // lacks come out as empty strings.
        assertEquals(NavigationHandlerModels.TArticle("a1", "Derby", "Fußball", "", "", 1700000000000, "http://127.0.0.1/a1",
            "http://127.0.0.1/s/a1", "top", true), first)
        // Only id and url were sent, so the other strings are empty, publishDate is 0, paywall is
        // false, and pagerId falls back to the key sport.
        assertEquals(NavigationHandlerModels.TArticle("a2", "", "", "", "", 0, "http://127.0.0.1/a2", "", "sport", false), second)
    }

    @Test
    fun simplePagerTakesItsPagerIdFromTheKeyAndAMessageWithoutPagersHasNone() {
        val simple = gson.fromJson(
            """{"action":"setArticlePagerSimple","pagers":{"lokales":[{"id":"b1","url":"http://127.0.0.1/b1"}]}}""",
            NavigationHandlerModels.TArticlePagerSimple::class.java
        )

        // The simple form keeps only url, id and the key, which becomes the pagerId.
        assertEquals(mapOf("lokales" to listOf(NavigationHandlerModels.TArticleSimple("http://127.0.0.1/b1", "b1", "lokales"))), simple.pagers)
        // With pagers absent, the result must be an empty map rather than null.
        assertEquals(emptyMap<String, Any>(), gson.fromJson("""{"action":"setArticlePager"}""", NavigationHandlerModels.TArticlesPager::class.java).pagers)
    }
}
