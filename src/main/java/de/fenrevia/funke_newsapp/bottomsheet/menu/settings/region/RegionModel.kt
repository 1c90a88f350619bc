/*
 * One row of the region list; the adapter changes isSelected in place.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.region

data class RegionModel(
    val parentId: String,
    val id: String,
    val title: String,
    val subtitle: String,
    var isSelected: Boolean = false
)
