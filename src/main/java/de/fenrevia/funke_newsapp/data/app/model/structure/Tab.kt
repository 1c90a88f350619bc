/*
 * Immutable tab description; url may be null, topmenu lists StructureRessort entries.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure

data class Tab(val id: String, val title: String, val type: String, val icon:String, val url: String?, val topmenu: List<StructureRessort>)
