/*
 * Maps a null Int to 0 and passes other values through.
 */
package de.fenrevia.funke_newsapp.extensions

fun Int?.orZero(): Int = this ?: 0
