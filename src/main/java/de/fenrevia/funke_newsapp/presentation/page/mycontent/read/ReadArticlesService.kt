/*
 * Keeps the user's read articles, newest first, in a StateFlow that callers can observe. The list
 * is mirrored as JSON in shared preferences and, when a user is signed in, as Firestore documents
 * under readArticles/{userId}/articles. Those document IDs are millisecond timestamps, so ID order
 * follows reading order. addArticle updates the flow, the cache and Firestore together and caps
 * the list at MAX_READ_ARTICLES, while fetchAndSyncReadArticles pulls remote entries and uploads
 * local-only ones. migrateLocalReadArticlesIfNeeded uploads the cached list and clears it, then
 * sets a flag so it does not run again.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.read

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Date

object ReadArticlesService {

    private const val MAX_READ_ARTICLES = 100
    private const val READ_ARTICLES_KEY = "read_articles_key"
    private const val SHOULD_MIGRATE_READ_ARTICLES = "shouldMigrateReadArticles"
    /**
     * Must stay declared above readArticlesRef, because that property's initializer reads prefs
     * through getCachedReadArticles, and Kotlin initializes object properties in declaration
     * order.
     */
    internal val prefs: SharedPreferencesModule = App.getComponent().dataModule.sharedPreferencesModule
    val readArticlesRef: MutableStateFlow<List<ArticleCard>> = MutableStateFlow(getCachedReadArticles())

    private fun userReadArticlesRef() =
        App.getComponent()?.dataModule?.userRepository?.currentUser?.userId?.let {
            FirebaseFirestore.getInstance()
                .collection("readArticles")
                .document(it)
                .collection("articles")
        }

    fun fetchAndSyncReadArticles() {
        try {
            // With no signed-in user there is no collection to query, so the flow keeps its cached
            // value.
            if (userReadArticlesRef() == null) return
            userReadArticlesRef()
                ?.get()
                ?.addOnSuccessListener { result: QuerySnapshot ->
                    val remoteReadArticles: List<DocumentSnapshot> = result.documents
                    // Entries without an articleId are dropped. The query has no orderBy, so
                    // Firestore returns documents in ascending ID (oldest timestamp) order, and
                    // reversing that gives newest first.
                    val remoteReadArticleCards = remoteReadArticles.mapNotNull { ArticleCard.toArticleCard(it.data)?.takeIf { articleCard -> articleCard.articleId != null } }.reversed()
                    readArticlesRef.value = mergeWithLocalStorageNewestFirst(remoteReadArticleCards)
                    cacheReadArticles(readArticlesRef.value)
                }
                ?.addOnFailureListener {
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun mergeWithLocalStorageNewestFirst(remoteReadArticleCards: List<ArticleCard>): List<ArticleCard> {
        val cachedReadArticles = getCachedReadArticles()
        // Keeps cached entries whose articleId does not appear among the remote ones. Only these
        // need uploading.
        val cachedReadArticlesNotInFirestore = cachedReadArticles.filter { it.articleId !in remoteReadArticleCards.map { readArticleCard -> readArticleCard.articleId }.toSet() }
        if (cachedReadArticlesNotInFirestore.isNotEmpty()) {
            FirebaseFirestore.getInstance()
                .batch()
                .apply {
                    val baseTime = Date().time
                    // After reversing, the oldest local-only entry gets baseTime and the newest
                    // gets the highest ID. For three entries and baseTime 5000, the IDs are 5002
                    // for the newest, then 5001 and 5000, which keeps Firestore's ID order in line
                    // with reading order.
                    cachedReadArticlesNotInFirestore.reversed().forEachIndexed { index, it ->
                        val docId = (baseTime + index).toString()
                        val newDocRef = userReadArticlesRef()?.document(docId)
                        if (newDocRef != null) {
                            set(newDocRef, it.toFirestoreMap(it).toMutableMap())
                        }
                    }
                }
                .commit()
        }
        // Local-only entries go in front of the remote ones, on the assumption that they are
        // newer. The batch commit is not awaited, so the result does not depend on whether the
        // upload succeeds.
        return cachedReadArticlesNotInFirestore + remoteReadArticleCards
    }

    fun addArticle(articleCard: ArticleCard) {
        val currentReadArticlesOldestFirst = readArticlesRef.value.filter { it.articleId != articleCard.articleId }
        // An article already in the list is not moved or re-uploaded.
        if (readArticlesRef.value.any { it.articleId == articleCard.articleId }) {
            return
        }

        // The new article goes first, so the list stays newest first.
        val updatedReadArticlesOldestFirst = listOf(articleCard) + currentReadArticlesOldestFirst

        // Only one entry can exceed the cap per call. With 100 stored, the list grows to 101 and
        // its last, oldest element is removed.
        val readArticleRemoved = if (updatedReadArticlesOldestFirst.size > MAX_READ_ARTICLES) updatedReadArticlesOldestFirst.last() else null
        val lastNArticles = updatedReadArticlesOldestFirst.dropLast(if (readArticleRemoved != null) 1 else 0)

        // Deletes the evicted article's remote copies by matching the stored "id" field, since
        // document IDs are timestamps and cannot be derived from the article.
        readArticleRemoved?.let {
            userReadArticlesRef()
                ?.whereEqualTo("id", it.articleId)
                ?.get()
                ?.addOnSuccessListener {
                    it.documents.forEach {
                        it.reference.delete()
                    }
                }
        }

        userReadArticlesRef()?.let {
            // Uses the current time as the ID so that the new document sorts after all earlier
            // ones.
            val docId = Date().time.toString()
            val newDocRef = it.document(docId)
            newDocRef.set(articleCard.toFirestoreMap(articleCard).toMutableMap())
        }
        readArticlesRef.value = lastNArticles
        cacheReadArticles(readArticlesRef.value)
        App.getComponent().dataModule.trackingRepository
    }

    fun isAdded(articleId: String, articleUrl: String): Boolean {
        // Matches either by ID or by the stored URL containing the given URL, so a URL fragment is
        // enough to count as read.
        return readArticlesRef.value.any { it.articleId == articleId || it.articleUrl.contains(articleUrl) }
    }

    internal fun cacheReadArticles(readArticlesNewestFirst: List<ArticleCard>) {
        try {
            val serialized = Gson().toJson(readArticlesNewestFirst)
            // Written synchronously so that a later read of the key sees this list. Serialization
            // or storage errors are only printed.
            prefs.putStringSynchronously(READ_ARTICLES_KEY, serialized)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getCachedReadArticles(): List<ArticleCard> = try {
        val alreadyLocallyReadArticlesSerialized = prefs.getStringSynchronously(READ_ARTICLES_KEY)
        // Null, empty, or the literal "shared.preferences.keyNotFound" all mean that nothing is
        // cached and yield an empty list, as does any parse failure.
        if (alreadyLocallyReadArticlesSerialized != null && alreadyLocallyReadArticlesSerialized.isNotEmpty() && alreadyLocallyReadArticlesSerialized != "shared.preferences.keyNotFound") {
            val readArticlesType = object : TypeToken<List<ArticleCard>>() {}.type
            Gson().fromJson(alreadyLocallyReadArticlesSerialized, readArticlesType)
        } else {
            emptyList()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }

    fun migrateLocalReadArticlesIfNeeded() {
        // The flag defaults to true, so migration runs until it succeeds once. A failure leaves
        // the flag set for the next call.
        if (prefs.getBooleanSynchronously(SHOULD_MIGRATE_READ_ARTICLES, true)) {
            migrateLocalReadArticles(
                onSuccess = {
                    prefs.putStringSynchronously(READ_ARTICLES_KEY, null)
                    prefs.putBooleanSynchronously(SHOULD_MIGRATE_READ_ARTICLES, false)
                },
                onFailure = { it.printStackTrace() }
            )
        }
    }

    private fun migrateLocalReadArticles(onSuccess: () -> Unit, onFailure: (Exception) -> Unit) {
        val alreadyLocallyReadArticlesRaw: String? = prefs.getStringSynchronously(READ_ARTICLES_KEY)
        val readArticlesAll: List<ArticleCard> = try {
            if (alreadyLocallyReadArticlesRaw != null && alreadyLocallyReadArticlesRaw.isNotEmpty() && alreadyLocallyReadArticlesRaw != "shared.preferences.keyNotFound") {
                val readArticlesType = object : TypeToken<List<ArticleCard>>() {}.type
                Gson().fromJson(alreadyLocallyReadArticlesRaw, readArticlesType)
            } else {
                emptyList()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            emptyList()
        }
        readArticlesAll.let {
            if (it.isNotEmpty()) {
                migrateReadArticlesToFirestore(it.take(MAX_READ_ARTICLES), onSuccess, onFailure)
            } else {
                // With nothing cached, migration counts as done and the flag is cleared.
                onSuccess()
            }
        }
    }

    // Only the newest MAX_READ_ARTICLES local articles are migrated and kept in the cache; older ones are dropped.
    private fun migrateReadArticlesToFirestore(readArticlesNewestFirst: List<ArticleCard>, onSuccess: () -> Unit, onFailure : (Exception) -> Unit) {
        try {
            cacheReadArticles(readArticlesNewestFirst)
            if (readArticlesNewestFirst.isEmpty()) {
                onSuccess()
            } else {
                FirebaseFirestore.getInstance()
                    .batch()
                    .apply {
                        val baseTime = Date().time
                        readArticlesNewestFirst.forEachIndexed { index, it ->
                            val docId = (baseTime + readArticlesNewestFirst.size - 1 - index).toString()
                            val newDocRef = userReadArticlesRef()?.document(docId)
                            if (newDocRef != null) {
                                set(newDocRef, it.toFirestoreMap(it).toMutableMap())
                            }
                        }
                    }
                    .commit()
                    .addOnSuccessListener {
                        onSuccess()
                    }
                    .addOnFailureListener {
                        onFailure(it)
                    }
            }
        } catch (e: Exception) {
            // An exception thrown while building the batch is only printed and reaches neither
            // callback, so the migration flag stays set.
            e.printStackTrace()
        }
    }
}
