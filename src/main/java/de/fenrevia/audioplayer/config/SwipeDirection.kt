/*
 * The directions a swipe can take to close the mini player, as chosen by MiniPlayerCloseStategy.
 */
package de.fenrevia.audioplayer.config

enum class SwipeDirection {
    UP,
    DOWN,
    LEFT,
    RIGHT
}
