/*
 * Models one ressort component, which may hold teaser lists, a topic header, and center, left and
 * right VariableListBoxTeaser boxes.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class RessortComponent(
    val fullPath: String?,
    val title: String?,
    val label: String?,
    val id: String?,
    val type: String,
    val teasers: List<RessortComponentTeaser>?,
    val variant: String?,
    val teaserType: String?,
    val center: VariableListBoxTeaser?,
    val left: VariableListBoxTeaser?,
    var right: VariableListBoxTeaser?,
    val opulenceTeaser: List<RessortComponentTeaser>?,
    val bigTeaser: List<RessortComponentTeaser>?,
    val topicHeader: RessortComponentTeaserTopicHeader?
)
