/*
 * Holds a border's color string and integer width for style data.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.style

data class Border (
        val color: String,
        val width: Int
)
