/*
 * Holds an author's name, position, profileLink and imgBase as four required strings.
 */
package de.fenrevia.funke_newsapp.data.api.model.ressort

data class Author(
    val name: String,
    val position: String,
    val profileLink: String,
    val imgBase: String
)
