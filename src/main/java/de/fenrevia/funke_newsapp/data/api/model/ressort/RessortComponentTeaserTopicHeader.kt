/*
 * Pairs a topic header's label with its fullPath, both as required strings.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class RessortComponentTeaserTopicHeader(
    val label: String,
    val fullPath: String
)
