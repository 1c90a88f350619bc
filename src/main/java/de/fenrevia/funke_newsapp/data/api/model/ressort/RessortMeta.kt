/*
 * Groups a ressort's description, keywords, title and url as four required strings.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class RessortMeta(
    val description: String,
    val keywords: String,
    val title: String,
    val url: String
)
