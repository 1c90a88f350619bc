/*
 * Tells whether a URL's path contains a segment such as "/article123/".
 */
package de.fenrevia.funke_newsapp.util

import java.net.URL

object ArticleHelper {
    private val articleRegex = Regex(".*\\/article\\d+\\/.*")

    fun isArticleUrl(url: String): Boolean {
        return try {
            val urlObj = URL(url)
            articleRegex.containsMatchIn(urlObj.path)
        } catch (_: Exception) {
            false
        }
    }
}
