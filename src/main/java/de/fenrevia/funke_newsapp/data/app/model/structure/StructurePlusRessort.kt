/*
 * Immutable id and title pair; data class equality compares both fields.
 */
package de.fenrevia.funke_newsapp.data.app.model.structure

data class StructurePlusRessort(val id: String, val title: String)
