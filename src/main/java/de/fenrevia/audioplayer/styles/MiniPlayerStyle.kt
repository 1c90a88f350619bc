package de.fenrevia.audioplayer.styles

/**
 * Base of the mini player styles; the player view picks the layout that matches the concrete style.
 */
abstract class MiniPlayerStyle
