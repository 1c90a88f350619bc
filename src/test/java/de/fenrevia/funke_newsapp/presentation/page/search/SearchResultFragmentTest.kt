package de.fenrevia.funke_newsapp.presentation.page.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sun.net.httpserver.HttpServer

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.ScreenHostActivity
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.useEdition

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchResultFragmentTest {

    private val titles = listOf("Hafenfest am Wochenende", "Neues Hafenbecken geplant", "Stadtrat tagt")

    /**
     * Answers a search with the teasers whose title holds the query.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/nord/search") { exchange ->
            val query = exchange.requestURI.rawQuery.split("&").first { it.startsWith("q=") }
                .let { URLDecoder.decode(it.removePrefix("q="), "UTF-8") }
            val body = titles.filter { it.contains(query, ignoreCase = true) }.joinToString(",", "[", "]") {
                """{"teaserTitle":"$it","fullPath":"/artikel/${it.hashCode()}","authors":[],"flags":[]}"""
            }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { stream -> stream.write(body) }
        }
        start()
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun listsTheArticlesFoundForTheQuery() {
        useEdition("http://127.0.0.1:${server.address.port}/nord")
        val activity = Robolectric.buildActivity(ScreenHostActivity::class.java).setup().get()

        // as the search sheet opens it: the term travels in "url"
        activity.openFragmentRightInLeftOut(SearchResultFragment().apply {
            arguments = Bundle().apply {
                putString("title", "Suche")
                putString("url", "hafen")
            }
        })
        val list = { activity.findViewById<RecyclerView>(R.id.ressort_recyclerview) }
        idleUntil { (list()?.adapter?.itemCount ?: 0) > 0 }

        val shown = texts(list()!!)
        assertEquals(3, list()!!.adapter!!.itemCount)
        assertTrue(shown.toString(), shown.containsAll(listOf("2 Treffer für", "Hafenfest am Wochenende", "Neues Hafenbecken geplant")))
        assertFalse(shown.contains("Stadtrat tagt"))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
