/*
 * Hosts one LayoutViewV2, created by the first init call, and passes on to it both the app's calls
 * and the player events it receives as AudioPlayerListener. Until init runs, forwarded events and
 * layout commands do nothing and the skip queries answer false, while playItem and pausePlayer
 * throw PlayerNotInitializedException. The app's AudioPlayerViewInterface is kept for bottom menu
 * choices and is also handed to the layout as its bottom menu listener.
 */
package de.fenrevia.audioplayer.ui

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import de.fenrevia.audioplayer.AudioPlayerListener
import de.fenrevia.audioplayer.AudioPlayerModule
import de.fenrevia.audioplayer.config.AudioPlayerConfig
import de.fenrevia.audioplayer.config.BottomMenuOption
import de.fenrevia.audioplayer.exceptions.PlayerNotInitializedException
import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.styles.FullPlayerStyle
import de.fenrevia.audioplayer.styles.MiniPlayerStyle
import de.fenrevia.audioplayer.styles.v2styles.FullPlayerStyleV2
import de.fenrevia.audioplayer.styles.v2styles.MiniPlayerStyleV2
import de.fenrevia.audioplayer.ui.playerLayouts.LayoutViewV2

/**
 * The player view the app places in its layout. init sets up the player layout inside it; the
 * module's events are passed on to that layout, which reports to the app's AudioPlayerViewInterface.
 */
class AudioPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AudioPlayerListener {

    /**
     * Everything init needs: the styles pick the player layout, sliderChange hears the player's
     * events.
     */
    data class AudioPlayerParams(
        val fragmentManager: FragmentManager,
        val intentMainActivityInstance: Intent,
        val miniPLayerStyle: MiniPlayerStyle?,
        val fullPlayerStyle: FullPlayerStyle?,
        val audioPlayerConfig: AudioPlayerConfig,
        val sliderChange: AudioPlayerViewInterface
    )

    private var layoutView: LayoutViewV2? = null
    private var viewInterface: AudioPlayerViewInterface? = null

    /**
     * Null before init, since there is no layout to ask.
     */
    val currentPlayingItem: PlayItem?
        get() = layoutView?.getCurrentlyPlayingItem()

    /**
     * A later call keeps the layout and applies the new params to it.
     */
    fun init(params: AudioPlayerParams) {
        // The layout is added and initPlayerView is run only once, before the first setResources
        // call.
        val view = layoutView ?: LayoutViewV2(context).also {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            it.initPlayerView()
            layoutView = it
        }
        // A later init replaces the interface both for bottom menu choices and in the layout.
        viewInterface = params.sliderChange
        view.setBottomMenuListener(params.sliderChange)
        // as? turns a style of any other subclass into null, for example a FullPlayerStyle that is
        // not a FullPlayerStyleV2. This view itself goes in as the last argument.
        view.setResources(
            params.fragmentManager,
            params.intentMainActivityInstance,
            params.miniPLayerStyle as? MiniPlayerStyleV2,
            params.fullPlayerStyle as? FullPlayerStyleV2,
            params.audioPlayerConfig,
            this
        )
    }

    /**
     * Returns the layout, or throws PlayerNotInitializedException when init has not run yet.
     */
    private fun initializedLayout(): LayoutViewV2 = layoutView ?: throw PlayerNotInitializedException()

    @Throws(PlayerNotInitializedException::class)
    fun playItem(item: PlayItem) {
        initializedLayout().playItem(item)
    }

    @Throws(PlayerNotInitializedException::class)
    fun pausePlayer() {
        // This call is made only for its check, so pausing before init throws just as playItem
        // does.
        initializedLayout()
        val module = AudioPlayerModule.getInstance(context.applicationContext)
        // togglePlay runs only while the module reports playing, so a paused player is left as it
        // is.
        if (module.isPlayerPlaying()) {
            module.togglePlay()
        }
    }

    /**
     * These four layout commands do nothing before init.
     */
    fun expandLayout() {
        layoutView?.expandLayout()
    }

    fun collapseLayout() {
        layoutView?.collapseLayout()
    }

    fun addSpaceForBottomNavigation() {
        layoutView?.addSpaceForBottomNavigation()
    }

    fun removeSpaceForBottomNavigation() {
        layoutView?.removeSpaceForBottomNavigation()
    }

    /**
     * Player events that reach the view before init are dropped, not queued.
     */
    override fun onPlayerStartedPlaying() {
        layoutView?.onPlayerStartedPlaying()
    }

    override fun onPlayerPaused() {
        layoutView?.onPlayerPaused()
    }

    override fun onPlayerResumed() {
        layoutView?.onPlayerResumed()
    }

    override fun onPlayerEndedPlaying(item: PlayItem?) {
        layoutView?.onPlayerEndedPlaying(item)
    }

    override fun onProgressUpdated(currentPlaybackTime: Int, currentPlaybackDuration: Int) {
        layoutView?.onProgressUpdated(currentPlaybackTime, currentPlaybackDuration)
    }

    override fun onPlayerError(localizedMessage: String?) {
        layoutView?.onPlayerError(localizedMessage)
    }

    override fun onPlayFromNotification() {
        layoutView?.onPlayFromNotification()
    }

    override fun onPauseFromNotification() {
        layoutView?.onPauseFromNotification()
    }

    override fun onRewind10SFromNotification() {
        layoutView?.onRewind10SFromNotification()
    }

    override fun onForward10SFromNotification() {
        layoutView?.onForward10SFromNotification()
    }

    override fun onSkipToNextFromNotification() {
        layoutView?.onSkipToNextFromNotification()
    }

    override fun onSkipToPreviousFromNotification() {
        layoutView?.onSkipToPreviousFromNotification()
    }

    /**
     * With no layout yet, this answers false.
     */
    override fun isSkipNextAvailableToShowInNotification(): Boolean =
        layoutView?.isSkipNextAvailableToShowInNotification() ?: false

    override fun isSkipPreviousAvailableToShowInNotification(): Boolean =
        layoutView?.isSkipPreviousAvailableToShowInNotification() ?: false

    /**
     * The choice goes straight to the app's interface with the item and option as given. It is
     * dropped if init never set an interface.
     */
    override fun onBottomMenuOptionSelected(item: PlayItem?, option: BottomMenuOption) {
        viewInterface?.onBottomMenuOptionSelected(item, option)
    }
}
