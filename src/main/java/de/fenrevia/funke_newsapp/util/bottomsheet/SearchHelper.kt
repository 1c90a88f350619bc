/*
 * Search terms are kept in shared preferences as one JSON list, read and written synchronously, so
 * saving rereads the list before writing it back. A search joins the term to the current local
 * edition's search URL. It then turns the returned teasers into a single ressort with
 * RessortTransformer and posts that ressort to the main looper for the caller.
 */
package de.fenrevia.funke_newsapp.util.bottomsheet

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser
import de.fenrevia.funke_newsapp.data.app.transformer.RessortTransformer
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Runs searches against the current edition's search URL and keeps the last search terms.
 */
object SearchHelper {
    private const val SEARCH_HISTORY_KEY = "searchHistory"
    private const val MAX_SEARCH_HISTORY_SIZE = 10

    /**
     * Newest term first.
     */
    val searchHistory: List<String>
        get() {
            val historyJson = App.getComponent().dataModule.sharedPreferencesModule
                .getStringSynchronously(SEARCH_HISTORY_KEY, null) ?: return emptyList()
            // The anonymous TypeToken subclass keeps the List<String> element type available to
            // Gson at runtime.
            return Gson().fromJson(historyJson, object : TypeToken<List<String>>() {}.type)
        }

    /**
     * A term searched again moves to the top instead of being listed twice.
     */
    fun saveSearchTerm(searchTerm: String) {
        // A history of [b, a, c] and the term a gives [a, b, c]. With ten stored terms, the oldest
        // falls off once the new one is put in front.
        val history = (listOf(searchTerm) + searchHistory.filter { it != searchTerm }).take(MAX_SEARCH_HISTORY_SIZE)
        App.getComponent().dataModule.sharedPreferencesModule
            .putStringSynchronously(SEARCH_HISTORY_KEY, Gson().toJson(history))
    }

    /**
     * The term is appended to the edition's search URL as given; the result is handed to the
     * callback on the main thread. Without an edition or on a failed request nothing is handed on.
     */
    fun search(searchTerm: String?, searchApiResult: SearchApiResult) {
        val searchUrl = ConfigurationManager.getInstance().currentLocalEdition?.searchUrl ?: return
        App.getComponent().dataModule.networkModule.searchService.searchFor(searchUrl + searchTerm)
            .enqueue(object : Callback<List<RessortComponentTeaser>> {
                override fun onResponse(call: Call<List<RessortComponentTeaser>>, response: Response<List<RessortComponentTeaser>>) {
                    // A response without a body, such as one with an HTTP error status, ends here
                    // without a callback.
                    val teasers = response.body() ?: return
                    val rootRessort = RessortTransformer.transformForSearch(teasers)
                    // Posting runs the callback on the main thread whatever thread onResponse ran
                    // on, at a later pass of the loop.
                    Handler(Looper.getMainLooper()).post { searchApiResult.onResult(rootRessort) }
                }

                override fun onFailure(call: Call<List<RessortComponentTeaser>>, t: Throwable) {
                    Timber.e(t)
                }
            })
    }
}
