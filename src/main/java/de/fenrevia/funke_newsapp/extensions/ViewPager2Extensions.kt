/*
 * Makes a ViewPager2 less eager to start a swipe. It reaches the private inner RecyclerView
 * through reflection and multiplies that RecyclerView's touch slop.
 */
package de.fenrevia.funke_newsapp.extensions

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

fun ViewPager2.reduceSwipeSensitivity(factor: Int = 2) {
    try {
        val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        recyclerViewField.isAccessible = true
        val recyclerView = recyclerViewField.get(this) as RecyclerView
        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        val touchSlop = touchSlopField.get(recyclerView) as Int
        // With the default factor 2, a slop of 8 px becomes 16 px, and each further call
        // multiplies it again.
        touchSlopField.set(recyclerView, touchSlop * factor)
    } catch (ignore: Exception) {
        // If any reflection step fails, the stack trace is printed and the slop stays unchanged.
        ignore.printStackTrace()
    }
}
