/*
 * Keeps the user's bookmarked article cards in a state flow, mirrored as JSON in shared
 * preferences and, when a user ID is available, in a Firestore subcollection under that ID. The
 * flow starts from the cache; fetchAndSyncBookmarks replaces it with remote cards merged with
 * cached ones and uploads cards that exist only locally. Adding and removing change Firestore
 * first, then the flow, then the cache. A migration step reads an older cached format, rewrites
 * the cache, uploads the cards and clears its preference flag only after the upload succeeds.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark

import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard

import java.util.Date

import kotlinx.coroutines.flow.MutableStateFlow

object BookmarkController {
    private const val BOOKMARK_KEY = "bookmarks_key"
    private const val SHOULD_MIGRATE_BOOKMARKS = "shouldMigrateBookmarks"
    const val MAX_BOOKMARKS = 100
    /**
     * Seeded from the cache when the object is first touched; a failed read leaves it empty.
     */
    private val bookmarksRef = MutableStateFlow(getCachedBookmarks())


    /**
     * Built fresh on every call, so it follows whichever user is current, and it is null when the
     * component, user or user ID is missing. Path: bookmarks/{userId}/bookmarks.
     */
    private fun userBookmarksRef() = App.getComponent()
        ?.dataModule?.userRepository?.currentUser?.userId?.let {
            FirebaseFirestore.getInstance().collection("bookmarks")
                .document(it)
                .collection("bookmarks")
        }


    fun fetchAndSyncBookmarks() {
        try {
            if (userBookmarksRef() == null) return
            userBookmarksRef()?.get()?.addOnSuccessListener {
                // Firestore returns documents in ascending ID order, and IDs here are millisecond
                // timestamps, so the reversed list is newest first. Cards without an article ID
                // are dropped.
                val list = it.documents.mapNotNull { snapshot ->
                    val map = snapshot.data
                    ArticleCard.toArticleCard(map)?.takeIf { articleCard ->
                        articleCard.articleId != null
                    }
                }.reversed()
                bookmarksRef.value = mergeWithLocalStorageNewestFirst(list)
                cacheBookmarks(bookmarksRef.value)
            }
                ?.addOnFailureListener {
                }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Local cards go first, so distinctBy keeps the local copy when both sides share an article
     * ID, and local entries lead the result. An exception yields an empty list, which the caller
     * then stores and caches.
     */
    private fun mergeWithLocalStorageNewestFirst(
        remoteBookmarkedArticleCards: List<ArticleCard>,
    ): List<ArticleCard> {
        return try {
            val localBookmarkedArticleCards = getCachedBookmarks()
            val validRemoteArticleCards = remoteBookmarkedArticleCards.filter { articleCard ->
                articleCard.articleId != null && articleCard.articleUrl != null
            }
            val validLocalArticleCards = localBookmarkedArticleCards.filter { articleCard ->
                articleCard.articleId != null && articleCard.articleUrl != null
            }
            val remoteArticleCardsIds = validRemoteArticleCards.map { articleCard -> articleCard.articleId }.toSet()
            // Matching is by article ID only, so a local card whose URL equals a remote card's URL
            // but whose ID differs is still uploaded.
            val localOnlyArticleCards = validLocalArticleCards.filter { articleCard -> articleCard.articleId !in remoteArticleCardsIds }
            if (localOnlyArticleCards.isNotEmpty()) {
                val batch = FirebaseFirestore.getInstance().batch()
                val now = Date().time
                // IDs count down from now, so the first local-only card gets the highest ID and
                // comes first after reversal on the next fetch; with now = 1000 and three cards
                // the IDs are 1000, 999 and 998.
                for ((index, articleCard) in localOnlyArticleCards.withIndex()) {
                    // The current time in milliseconds, counted down per entry, becomes the
                    // document ID, which keeps the ID ordering used when fetching.
                    val docRef = userBookmarksRef()?.document((now - index).toString())
                    if (docRef != null) batch.set(docRef, articleCard.toFirestoreMap(articleCard))
                }
                batch.commit()
            }
            (validLocalArticleCards + validRemoteArticleCards).distinctBy { articleCard -> articleCard.articleId }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Writes the list in the order given, which getCachedBookmarks restores unchanged.
     */
    private fun cacheBookmarks(bookmarksNewestFirst: List<ArticleCard>) {
        try {
            App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(
                BOOKMARK_KEY,
                Gson().toJson(bookmarksNewestFirst)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCachedBookmarks(): List<ArticleCard> {
        return try {
            val cachedBookmarksString = App.getComponent()
                .dataModule.sharedPreferencesModule.getStringSynchronously(BOOKMARK_KEY)
            // A null or empty value, or the shared preferences not-found sentinel, counts as no
            // cache.
            if (!cachedBookmarksString.isNullOrEmpty() && cachedBookmarksString != "shared.preferences.keyNotFound") {
                val listType = object : TypeToken<List<ArticleCard>>() {}.type
                return Gson().fromJson(cachedBookmarksString, listType)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Cards without both an ID and a URL are ignored. With a user, a card matching an existing
     * bookmark by ID or URL changes nothing; without a user there is no such check and any match
     * is replaced.
     */
    fun addBookmark(articleCard: ArticleCard) {
        try {
            if (articleCard.articleId == null || articleCard.articleUrl == null) return
            if (userBookmarksRef() != null) {
                val existingArticleCard = bookmarksRef.value.find { bookmarkedArticleCard ->
                    bookmarkedArticleCard.articleId == articleCard.articleId || bookmarkedArticleCard.articleUrl == articleCard.articleUrl
                }
                if (existingArticleCard != null) return
                val firestoreMap = articleCard.toFirestoreMap(articleCard).toMutableMap()
                // The document ID is the current millisecond time, which places this card newest
                // in fetch order.
                userBookmarksRef()?.document(Date().time.toString())?.set(firestoreMap)
            }
            // Drops every entry matching the new card by ID or by URL, then puts the new card at
            // the front.
            val newList = bookmarksRef.value.filter { bookmarkedArticleCard ->
                bookmarkedArticleCard.articleId != articleCard.articleId && bookmarkedArticleCard.articleUrl != articleCard.articleUrl
            }
            bookmarksRef.value = listOf(articleCard) + newList
            cacheBookmarks(bookmarksRef.value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Remote documents are matched on their "id" field and deleted once the query returns; the
     * local list and cache change at once, whatever the remote outcome.
     */
    fun removeBookmark(articleId: String) {
        if (userBookmarksRef() != null) {
            userBookmarksRef()?.whereEqualTo("id", articleId)?.get()?.addOnSuccessListener { snapshot ->
                for (doc in snapshot.documents) {
                    doc.reference.delete()
                }
            }
        }
        val newList = bookmarksRef.value.filter { bookmarkedArticleCard ->
            bookmarkedArticleCard.articleId != articleId
        }
        bookmarksRef.value = newList
        cacheBookmarks(bookmarksRef.value)
    }

    fun migrateLocalBookmarksIfNeeded() {
        // Defaults to true, so a missing flag triggers migration; a failed upload leaves it true
        // and the next call retries.
        val shouldMigrate = App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously(
            SHOULD_MIGRATE_BOOKMARKS, true
        )
        if (shouldMigrate) {
            migrateLocalBookmarks(
                onSuccess = {
                    App.getComponent().dataModule.sharedPreferencesModule.putBooleanSynchronously(
                        SHOULD_MIGRATE_BOOKMARKS, false
                    )
                },
                onFailure = { e ->
                    e.printStackTrace()
                }
            )
        }
    }

    /**
     * Reads the cache as the older wrapper type; a parse failure or an empty result counts as
     * success, which clears the flag.
     */
    private fun migrateLocalBookmarks(
        onSuccess: () -> Unit,
        onFailure: (Exception) -> Unit,
    ) {
        val localBookmarksJson = App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(
            BOOKMARK_KEY
        )
        val deprecatedBookmarkedArticleCards: List<ArticleBookmark> = if (!localBookmarksJson.isNullOrEmpty() && localBookmarksJson != "shared.preferences.keyNotFound") {
            runCatching {
                Gson().fromJson<List<ArticleBookmark>>(localBookmarksJson, object : TypeToken<List<ArticleBookmark>>() {}.type)
                    .filter { it.articleCard != null }
            }.onFailure {
                it.printStackTrace()
            }.getOrDefault(emptyList())
        } else {
            emptyList()
        }
        if (deprecatedBookmarkedArticleCards.isNullOrEmpty()) {
            onSuccess()
            return
        }
        // The limit applies before invalid cards are removed: from 120 stored entries the first
        // 100 are taken, then cards lacking an ID or URL are dropped.
        val validBookmarkedArticleCards = deprecatedBookmarkedArticleCards.take(MAX_BOOKMARKS).map { it.articleCard }.filter { bookmarkedArticleCard ->
            bookmarkedArticleCard.articleId != null && bookmarkedArticleCard.articleUrl != null
        }
        // The cache is overwritten in the plain card format before the upload, so later reads use
        // getCachedBookmarks' format.
        cacheBookmarks(validBookmarkedArticleCards)
        bookmarksRef.value = validBookmarkedArticleCards
        migrateBookmarksToFirestore(validBookmarkedArticleCards, onSuccess, onFailure)
    }


    private fun migrateBookmarksToFirestore(
        bookmarksNewestFirst: List<ArticleCard>,
        onSuccess: () -> Unit,
        onFailure: (Exception) -> Unit,
    ) {
        try {
            if (bookmarksNewestFirst.isEmpty()) {
                onSuccess()
                return
            }
            val batch = FirebaseFirestore.getInstance().batch()
            val now = Date().time
            // Same countdown ID scheme as the merge, so list order is kept as newest first in
            // Firestore.
            bookmarksNewestFirst.forEachIndexed { index, articleCard ->
                val firestoreMap = articleCard.toFirestoreMap(articleCard).toMutableMap()
                val docRef = userBookmarksRef()?.document((now - index).toString())
                if (docRef != null) batch.set(docRef, firestoreMap)
            }
            batch.commit()
                .addOnSuccessListener { onSuccess() }
                .addOnFailureListener { e -> onFailure(e) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hands out the mutable flow itself, so collectors observe every update made here.
     */
    fun getBookmarksRef() = bookmarksRef

}
