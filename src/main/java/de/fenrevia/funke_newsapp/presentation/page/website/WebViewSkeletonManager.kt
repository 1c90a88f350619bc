/*
 * Shows a skeleton placeholder only when a page takes longer than 150 ms to load.
 * showSkeletonWithDelay posts a fade-in on the main looper, and onPageOkReceived cancels that
 * fade-in and hides the view. The flag stops a fade-in that has already started running, and
 * cleanup drops any pending one.
 */
package de.fenrevia.funke_newsapp.presentation.page.website

import android.os.Handler
import android.os.Looper
import android.view.View

class WebViewSkeletonManager {
    private var skeletonRunnable: Runnable? = null
    private val skeletonHandler = Handler(Looper.getMainLooper())
    private var pageOkReceived = false

    fun showSkeletonWithDelay(skeletonView: View?) {
        pageOkReceived = false
        skeletonRunnable = Runnable {
            if (!pageOkReceived) {
                skeletonView?.apply {
                    visibility = View.VISIBLE
                    alpha = 0f
                    animate().alpha(0.2f).setDuration(500).start()
                }
            }
        }
        skeletonHandler.postDelayed(skeletonRunnable!!, 150)
    }

    fun onPageOkReceived(skeletonView: View?) {
        pageOkReceived = true
        skeletonRunnable?.let {
            skeletonHandler.removeCallbacks(it)
        }
        skeletonView?.apply {
            visibility = View.GONE
            alpha = 0f
        }
    }

    fun cleanup() {
        skeletonRunnable?.let {
            skeletonHandler.removeCallbacks(it)
        }
    }
}
