/*
 * Feeds every touch to a GestureDetector and maps its taps and flings onto empty hooks that a
 * subclass overrides. A fling is judged on its dominant axis only.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Turns touches into taps and swipes; a fling counts as a swipe once it travels 100 px at
 * 100 px/s along its main axis.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down is what lets the detector go on to report the tap and the fling.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            this@OnSwipeTouchListener.onSingleTapUp()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // With no start event, the fling is not handled.
            val start = e1 ?: return false
            val diffX = e2.x - start.x
            val diffY = e2.y - start.y
            // Example: diffX 150, diffY 40 and velocityX 800 give onSwipeRight, while diffX 90 is
            // under the 100 px threshold and is ignored. Ties go to the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) < SWIPE_THRESHOLD || Math.abs(velocityX) < SWIPE_VELOCITY_THRESHOLD) return false
                if (diffX > 0) onSwipeRight() else onSwipeLeft()
            } else {
                if (Math.abs(diffY) < SWIPE_THRESHOLD || Math.abs(velocityY) < SWIPE_VELOCITY_THRESHOLD) return false
                // Screen y grows downward, so a positive diffY is a swipe to the bottom.
                if (diffY > 0) onSwipeBottom() else onSwipeTop()
            }
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onSingleTapUp() {}

    open fun onSwipeTop() {}

    open fun onSwipeBottom() {}

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    private companion object {
        const val SWIPE_THRESHOLD = 100
        const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
