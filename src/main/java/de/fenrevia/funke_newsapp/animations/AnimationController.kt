/*
 * Fades views in or out over a shared duration with alpha animations and toggles visibility, so
 * that hidden views no longer take layout space.
 */
package de.fenrevia.funke_newsapp.animations

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

object AnimationController {
    /**
     * Length of both fades, in milliseconds.
     */
    const val DURATION = 1000L

    fun fadeInAndShow(view: View) {
        view.visibility = View.VISIBLE

        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = DURATION
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    fun fadeOutAndHide(view: View) {
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = DURATION
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                // Only after the fade ends is the view set to GONE, so it stays visible while it
                // fades out.
                view.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {}
        })
        view.startAnimation(animation)
    }

}
