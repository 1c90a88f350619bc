/*
 * Describes a teaser image in which authorName and imgBase may be null and the other four strings
 * are required.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class TeaserImage(
    val type: String,
    val title: String,
    val caption: String,
    val copyright: String,
    val authorName: String?,
    val imgBase: String?
)
