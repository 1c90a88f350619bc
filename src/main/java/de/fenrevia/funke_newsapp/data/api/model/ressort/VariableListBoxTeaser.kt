/*
 * Groups a titled teaser list under a variant; RessortComponent holds these as its center, left
 * and right boxes.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class VariableListBoxTeaser(
    val title: String,
    val variant: String,
    val teasers: List<RessortComponentTeaser>,
)
