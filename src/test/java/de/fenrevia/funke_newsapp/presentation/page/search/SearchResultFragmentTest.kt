package de.fenrevia.funke_newsapp.presentation.page.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.ScreenHostActivity
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.useEdition


import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchResultFragmentTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun listsTheArticlesFoundForTheQuery() {
        useEdition("${backend.url()}/edition/nord")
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
        assertTrue(shown.toString(), shown.containsAll(listOf("2 Treffer für", "Hafenfest lockt Tausende an die Kaje", "Was die Mieten in der Stadt wirklich treibt")))
        assertFalse(shown.contains("Derbysieg in letzter Minute"))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString().trim())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
