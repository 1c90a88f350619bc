/*
 * Fades a view in or out over 250 ms by default. fadeIn shows the view before raising its alpha,
 * and fadeOut hides it only after the alpha reaches zero.
 */
package de.fenrevia.funke_newsapp.extensions

import android.view.View

const val FADE_ANIMATION_DURATION = 250L

fun View.fadeIn(duration: Long = FADE_ANIMATION_DURATION) {
    visibility = View.VISIBLE
    animate()
        .alpha(1f)
        .setDuration(duration)
        .start()
}

fun View.fadeOut(duration: Long = FADE_ANIMATION_DURATION) {
    animate()
        .alpha(0f)
        .setDuration(duration)
        .withEndAction {
            visibility = View.GONE
        }.start()
}
