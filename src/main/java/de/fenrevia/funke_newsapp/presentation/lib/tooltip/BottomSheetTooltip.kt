/*
 * Shows a dialog tooltip whose root view can be shifted vertically and made to pulse once. After a
 * delay, animateViews grows the root's bottom padding by the gap between 200 dp and the collapsed
 * peek height, then shrinks it back to its starting value. The close button dismisses the dialog
 * and then runs the callback. animateViews and moveTooltip both use rootView, so they can only be
 * called after onCreateView has set it.
 */
package de.fenrevia.funke_newsapp.presentation.lib.tooltip

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.fragment.app.DialogFragment

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.dpToPx

/**
 * onDismiss runs only through the close button; any other way of dismissing the dialog skips it.
 */
class BottomSheetTooltip(private val onDismiss: () -> Unit) : DialogFragment() {
    private lateinit var closeButton: View
    internal lateinit var rootView: View
    private lateinit var tooltipContainer: ViewGroup
    private lateinit var tooltipPointer: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_tooltip, container, false)
        rootView = view
        closeButton = view.findViewById(R.id.tooltip_close_button)
        closeButton.setOnClickListener {
            dismissTooltip()
        }
        tooltipPointer = view.findViewById(R.id.tooltip_pointer)
        tooltipContainer = view.findViewById(R.id.tooltip_container)
        return view
    }

    /**
     * Example with a 16 px starting padding, a 100 px peek height and 200 dp equal to 500 px: the
     * padding moves 16 → 416 in 500 ms and then back to 16. If the peek height is larger than 200
     * dp, the padding shrinks first and then returns.
     */
    fun animateViews(initialDelay: Long = 2000) {
        val initialHeight = resources.getDimensionPixelSize(R.dimen.bottom_sheet_normal_peek_height) // Collapsed height
        val expandedHeight = 200.dpToPx
        // Read once when called, so both animators end on this value whatever the padding is when
        // they run.
        val initialPadding = rootView.paddingBottom

        Handler(Looper.getMainLooper()).postDelayed({
            // Animate expansion
            val expandAnimator = ValueAnimator.ofInt(initialPadding, initialPadding + expandedHeight - initialHeight).apply {
                duration = 500
                interpolator = DecelerateInterpolator()
                addUpdateListener { animation ->
                    val newPadding = animation.animatedValue as Int
                    rootView.setPadding(rootView.paddingLeft, rootView.paddingTop, rootView.paddingRight, newPadding)
                }
                addListener(object : AnimatorListenerAdapter() {
                    // onAnimationEnd also fires when the animator is cancelled, so the retraction
                    // starts even then.
                    override fun onAnimationEnd(animation: Animator) {
                        // Animate retraction
                        val retractAnimator = ValueAnimator.ofInt(initialPadding + expandedHeight - initialHeight, initialPadding).apply {
                            duration = 500
                            interpolator = AccelerateInterpolator()
                            addUpdateListener { animation ->
                                val newPadding = animation.animatedValue as Int
                                rootView.setPadding(rootView.paddingLeft, rootView.paddingTop, rootView.paddingRight, newPadding)
                            }
                        }
                        retractAnimator.start()
                    }
                })
            }
            expandAnimator.start()
        }, initialDelay)
    }

    private fun dismissTooltip() {
        // The dialog is dismissed before the callback runs, so the callback sees it already
        // closing.
        dismiss()
        onDismiss()
    }

    fun moveTooltip(yTranslation: Float) {
        // translationY only shifts where the view is drawn; layout and padding stay unchanged.
        rootView.translationY = yTranslation
    }
}
