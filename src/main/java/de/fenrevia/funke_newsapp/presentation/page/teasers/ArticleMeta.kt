package de.fenrevia.funke_newsapp.presentation.page.teasers

/**
 * Enum class that wraps flags for different Article types
 */
enum class ArticleMeta {
    /**
     * Flags naming the kind of article; NORMAL covers articles with none of the other markers.
     */
    PODCAST,
    VIDEO,
    GALLERY,
    COMMENTS,
    NORMAL
}
