/*
 * Lets the swipe callback ask whether rows may be swiped now.
 */
package de.fenrevia.audioplayer.ui.playlist

interface SwipeToDeleteCallbackView {
    fun allowedToSwipe(): Boolean
}
