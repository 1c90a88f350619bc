/*
 * Base of the player layouts. It gives them the shared AudioPlayerModule, small checks over
 * AudioPlayerConfig, and a fade-and-slide hide animation. Subclasses pass in the config they hold,
 * so these checks keep no state of their own.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import de.fenrevia.audioplayer.AudioPlayerModule
import de.fenrevia.audioplayer.config.AudioPlayerConfig
import de.fenrevia.audioplayer.config.SwipeDirection

/**
 * Shared part of the player layouts: the module they drive and the rules the config sets for
 * closing the mini player and for the notification's skip buttons.
 */
abstract class LayoutViewBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    protected val audioPlayerModule: AudioPlayerModule = AudioPlayerModule.getInstance(context.applicationContext)

    protected fun isSwipeEnabledAndDirectionMatched(config: AudioPlayerConfig, direction: SwipeDirection): Boolean {
        // True only when the config's close strategy id is this very direction; swipes in other
        // directions are not close gestures.
        return config.miniPlayerCloseStategy.id == direction
    }

    protected fun isCloseButtonEnabledOnMiniPlayer(config: AudioPlayerConfig): Boolean {
        return config.miniPlayerCloseStategy.closeOnStopAction
    }

    protected fun isSkipNextAvailableToShowInNotification(config: AudioPlayerConfig): Boolean {
        // Both conditions must hold. With the flag on but no next item, for example at the list's
        // end, the button is not offered.
        return config.skipToNextButtonEnabled && audioPlayerModule.hasNextItem()
    }

    protected fun isSkipPreviousAvailableToShowInNotification(config: AudioPlayerConfig): Boolean {
        return config.skipToPreviousButtonEnabled && audioPlayerModule.hasPreviousItem()
    }

    /**
     * Slides the view out in the swipe's direction while fading it, then runs onHidden.
     */
    protected fun hideView(view: View, direction: SwipeDirection, onHidden: () -> Unit) {
        // The view moves by its full height or width, so an unmeasured view of size 0 only fades.
        // It stays at alpha 0 and at that offset afterwards until something resets it.
        val animator = view.animate().alpha(0f).setDuration(HIDE_ANIMATION_MS)
        when (direction) {
            SwipeDirection.UP -> animator.translationY(-view.height.toFloat())
            SwipeDirection.DOWN -> animator.translationY(view.height.toFloat())
            SwipeDirection.LEFT -> animator.translationX(-view.width.toFloat())
            SwipeDirection.RIGHT -> animator.translationX(view.width.toFloat())
        }
        // withEndAction runs onHidden only when the animation ends normally, not when it is
        // cancelled.
        animator.withEndAction { onHidden() }.start()
    }

    private companion object {
        const val HIDE_ANIMATION_MS = 250L
    }
}
