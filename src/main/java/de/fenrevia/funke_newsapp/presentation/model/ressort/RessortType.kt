/*
 * Marks whether a ressort is web-based or native.
 */
package de.fenrevia.funke_newsapp.presentation.model.ressort

enum class RessortType {
    Web,
    Native
}
