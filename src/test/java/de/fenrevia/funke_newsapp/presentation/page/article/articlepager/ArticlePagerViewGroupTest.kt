/*
 * Checks that ArticlePagerViewGroup turns pages on a swipe only while swiping is enabled. A pager
 * of three plain views is set as the content of a bare activity and laid out. Then a swipe from
 * right to left is built from raw motion events and dispatched to it. The current item must move
 * from 0 to 1 when swiping is on and stay at 0 when it is off.
 */
package de.fenrevia.funke_newsapp.presentation.page.article.articlepager

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // App itself is still out of the build
class ArticlePagerViewGroupTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun pagerOfThreePages(swipeEnabled: Boolean) = ArticlePagerViewGroup(activity).apply {
        adapter = object : PagerAdapter() {
            override fun getCount() = 3
            // Each page object is its own view, so identity decides which view belongs to which
            // page.
            override fun isViewFromObject(view: View, page: Any) = view === page
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                View(container.context).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
        }
        setSwipeEnabled(swipeEnabled)
        // Attaching the pager and idling the looper lets layout run, so width and height are known
        // before swiping.
        activity.setContentView(this)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun swipeToNextPage(pager: ArticlePagerViewGroup) {
        val down = SystemClock.uptimeMillis()
        val width = pager.width.toFloat()
        // Positions are shares of the width: down at 90%, moves to 70% and 20%, and up at 20%.
        // That is a leftward drag over 70% of the width, which must turn to the next page when
        // enabled.
        listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.7f, MotionEvent.ACTION_MOVE to 0.2f, MotionEvent.ACTION_UP to 0.2f)
            .forEachIndexed { i, (action, share) ->
                val event = MotionEvent.obtain(down, down + i * 50L, action, share * width, pager.height / 2f, 0)
                pager.dispatchTouchEvent(event)
                // Obtained events come from a shared pool and go back to it once dispatched.
                event.recycle()
            }
    }

    @Test
    fun aSwipeTurnsThePageOnlyWhileSwipingIsEnabled() {
        val enabled = pagerOfThreePages(swipeEnabled = true)
        swipeToNextPage(enabled)
        assertEquals(1, enabled.currentItem)

        val disabled = pagerOfThreePages(swipeEnabled = false)
        swipeToNextPage(disabled)
        assertEquals(0, disabled.currentItem)
    }
}
