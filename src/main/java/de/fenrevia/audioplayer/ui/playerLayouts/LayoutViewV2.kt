/*
 * Shows an audio player panel that inflates its own collapsed layout and can swap it for an
 * expanded one. It connects play, close, skip, speed, expand, cast, seek-bar and swipe controls to
 * the shared audioPlayerModule. A host hands over the fragment manager, styles, config and
 * listener through setResources and binds views and listeners through initPlayerView. Player
 * callbacks such as onProgressUpdated, onPlayerStartedPlaying and onPlayerEndedPlaying update the
 * play icon, buffering spinner and time labels, then forward to the AudioPlayerViewInterface
 * listener. expandLayout and collapseLayout clear all child views, inflate the other layout and
 * re-run view lookup, styling, config and listener setup, then restore the current item and
 * progress from cached fields. A speed-refresh broadcast receiver is registered on the first
 * posted pass and unregistered by resetPlayerView.
 */
package de.fenrevia.audioplayer.ui.playerLayouts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.mediarouter.app.MediaRouteChooserDialog

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener

import de.fenrevia.audioplayer.AudioPlayerListener
import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.config.AudioPlayerConfig
import de.fenrevia.audioplayer.config.SwipeDirection
import de.fenrevia.audioplayer.extras.Utils
import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.player.util.ProgressTimelineHelper
import de.fenrevia.audioplayer.sheets.BottomSheetFragment
import de.fenrevia.audioplayer.sheets.BottomSheetType
import de.fenrevia.audioplayer.styles.TextViewStyle
import de.fenrevia.audioplayer.styles.v2styles.FullPlayerStyleV2
import de.fenrevia.audioplayer.styles.v2styles.MiniPlayerStyleV2
import de.fenrevia.audioplayer.ui.AudioPlayerViewInterface
import de.fenrevia.audioplayer.ui.lib.BannerMarqueeTextView
import de.fenrevia.audioplayer.ui.playlist.PlayListModel

class LayoutViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LayoutViewBase(context, attrs, defStyleAttr), PlayerLayoutView {
    /**
     * Set to this in init and never reassigned; expandLayout and collapseLayout clear it and
     * inflate the next layout into it.
     */
    private var rootView: ViewGroup? = null
    /**
     * Holds the layout resource that is currently inflated; expandLayout and collapseLayout
     * compare against it so they never re-inflate the layout already shown.
     */
    private var currentLayoutId: Int = R.layout.layout_v2
    /**
     * Kept so setMiniPlayerStyle can be applied again after each re-inflation, because freshly
     * inflated views come back unstyled.
     */
    private var currentMiniPlayerStyle: MiniPlayerStyleV2? = null
    /**
     * Passed to every BottomSheetFragment opened from this view; it may be null.
     */
    internal var currentFullPlayerStyle: FullPlayerStyleV2? = null
    /**
     * Last reported position and duration in seconds, cached so a re-inflated layout can restore
     * its seek bar and labels; setViewDestroyed zeroes both.
     */
    private var mCurrentPlaybackTime = 0
    private var mCurrentPlaybackDuration = 0

    // UI components
    private var containerView: ConstraintLayout? = null
    /**
     * The only view that receives the swipe gesture listener; swipes elsewhere in the layout are
     * not handled here.
     */
    private var clickArea: View? = null
    private var audioPlayerPlayImage: ImageView? = null
    private var audioPlayerCloseImage: ImageView? = null
    /**
     * Every forward to this listener uses a safe call, so events are silently dropped while it is
     * null.
     */
    private var mListener: AudioPlayerViewInterface? = null; // Listener to trigger events of the Bottom menu
    /**
     * Assigned only in setResources; swipe handling, applyPlayerConfig and the notification
     * availability checks throw if they run before that call.
     */
    private lateinit var mPlayerConfig: AudioPlayerConfig;
    private var isViewDestroyed = false;
    /**
     * Null until setResources runs; while it is null, taps on the expand and speed controls open
     * no bottom sheet.
     */
    internal var supportFragmentManager: FragmentManager? = null;

    private var audioPlayerTitle: BannerMarqueeTextView? = null // Podcast title and episode title
    private var audioPlayerSubTitle: BannerMarqueeTextView? = null // Now playing Title

    /**
     * Set to true only by expandLayout; collapseFullPlayerView and playItem read it to decide
     * whether to collapse or to show the container.
     */
    private var isViewExpanded = false
    /**
     * Remembered so a layout swap can restore the spinner or play icon in the newly inflated
     * views.
     */
    private var isPlayerBuffering = false
    /**
     * Starts as true, so a play tap before any start or progress callback takes the replay branch;
     * onPlayerStartedPlaying and onProgressUpdated clear it.
     */
    private var isPlayerEndedPlaying = true;
    private var progressBar: ProgressBar? = null

    private var expandPlayerButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var rewindButton: ImageView? = null
    private var castButton: ImageView? = null
    private var speedControl: TextView? = null
    private var progressSeekBar: SeekBar? = null
    private var timePassed: TextView? = null
    private var timeLeft: TextView? = null
    /**
     * Stored so resetPlayerView can unregister the same instance that was registered.
     */
    private var refreshBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Stored so setupListeners can remove the previous listener before adding a new one; otherwise
     * every layout swap would stack another listener on the shared CastContext.
     */
    private var castStateListener: CastStateListener? = null

    companion object {
        /**
         * With RECEIVER_NOT_EXPORTED on newer APIs, only broadcasts sent from within this app
         * reach the receiver.
         */
        const val ACTION_REFRESH_SPEED = "ACTION_REFRESH_SPEED"
    }


    /**
     * The posted block runs later on the UI thread; containerView is still null unless
     * initMiniPlayerView has run by then, in which case ensureRoundedCorners does nothing. The
     * receiver is registered only in this block, so once resetPlayerView unregisters it, a
     * re-inflated layout does not register it again.
     */
    init {
        // Get the inflater service
        rootView = this
        val inflater = LayoutInflater.from(context)
        // Inflate your layout into this ViewGroup (use 'this' as root)
        inflater.inflate(R.layout.layout_v2, rootView, true)

        // Ensure rounded corners after view creation
        post {
            ensureRoundedCorners()
            registerActionBroadcastReceiver()
        }
    }

    /**
     * Both branches clear the expanded flag first. Destroying zeroes the cached progress, hides
     * the container with GONE, stops playback and tells the listener the view closed. Undestroying
     * only shows the container again.
     */
    private fun setViewDestroyed(isDestroyed: Boolean) {
        if (isDestroyed) {
            mCurrentPlaybackTime = 0
            mCurrentPlaybackDuration = 0
            setViewExpanded(false)

            // Reset UI
            containerView?.visibility = GONE
            // Stopping uses the container's context, so when containerView is null the player is
            // not stopped, although the listener is still notified.
            containerView?.context?.let { audioPlayerModule.stopAudioPlayer(it) }
            mListener?.onPlayerViewClosed()
        } else {
            setViewExpanded(false)
            // Setup UI on init
            containerView?.visibility = VISIBLE
        }

        isViewDestroyed = isDestroyed
    }

    /**
     * INVISIBLE keeps the container's space in the layout, while GONE in setViewDestroyed removes
     * it. Expanding also calls updateFullPlayerUI.
     */
    private fun setViewExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            containerView?.visibility = INVISIBLE
            updateFullPlayerUI()
        } else {
            containerView?.visibility = VISIBLE
        }
        isViewExpanded = isExpanded
    }

    /**
     * Swaps the spinner and the play icon in the same slot; INVISIBLE rather than GONE keeps the
     * other controls from shifting position.
     */
    private fun setPlayerBuffering(isBuffering: Boolean) {
        if (isBuffering) {
            progressBar?.visibility = VISIBLE
            audioPlayerPlayImage?.visibility = INVISIBLE

        } else {
            progressBar?.visibility = INVISIBLE
            audioPlayerPlayImage?.visibility = VISIBLE
        }

        isPlayerBuffering = isBuffering
    }

    /**
     * Register BroadcastReceiver to listen for speed change refresh requests.
     */
    private fun registerActionBroadcastReceiver() {
        // Handles only ACTION_REFRESH_SPEED and ignores other actions; the label is built from
        // audioPlayerModule.currentPlayerSpeed with an x appended.
        refreshBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    val action = intent.action
                    when (action) {
                        ACTION_REFRESH_SPEED -> {
                            // Update the speed display
                            speedControl?.text = "${audioPlayerModule.currentPlayerSpeed}x"
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while updating the label is printed and swallowed, so a bad
                    // refresh cannot crash the broadcast dispatch.
                    e.printStackTrace()
                }
            }
        }

        val filter = IntentFilter().apply {
            addAction(ACTION_REFRESH_SPEED)
        }

        // The overload that takes an export flag exists from API 33; older versions use the
        // two-argument call, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(refreshBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(refreshBroadcastReceiver, filter)
        }
    }

    /**
     * Ensures the container view has rounded top corners.
     */
    private fun ensureRoundedCorners() {
        // An existing GradientDrawable background is kept as it is; any other background,
        // including none, is replaced by rounded_background_top_8. clipToOutline makes child views
        // clip to the background outline, so content cannot draw over the rounded top corners.
        containerView?.let { container ->
            // First check if background is already a GradientDrawable with corners
            val currentBackground = container.background
            if (currentBackground != null && currentBackground is GradientDrawable) {
                // Already has a GradientDrawable, just enable clipToOutline
                container.clipToOutline = true
            } else {
                // Load the rounded drawable
                val drawable = ContextCompat.getDrawable(context, R.drawable.rounded_background_top_8)
                if (container.background != null && drawable is GradientDrawable) {
                    // Preserve any existing color
                    val existingDrawable = container.background
                    if (existingDrawable is GradientDrawable) {
                        val currentColor = existingDrawable.color?.defaultColor
                            ?: ContextCompat.getColor(context, android.R.color.black)
                        drawable.setColor(currentColor)
                    }
                }
                container.background = drawable
                container.clipToOutline = true
            }
        }
    }

    /**
     * Called after playback state changes and from the expand sheet's callback; in this class it
     * only writes a log line.
     */
    override fun updateFullPlayerUI() {
        System.out.println("updateFullPlayerUI called.")
    }

    /**
     * The listener is notified before the icon changes. The spinner is hidden and the pause icon
     * shown because playback is running again.
     */
    override fun onPlayerResumed() {
        mListener?.onPlayerResumed()
        progressBar?.visibility = INVISIBLE
        audioPlayerPlayImage?.visibility = VISIBLE
        audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layoutv1_pause))
        updateFullPlayerUI()
    }

    /**
     * Must run after every inflation, because references from an earlier layout point at views
     * that have been removed. An id missing from the current layout yields null, and later safe
     * calls on that view do nothing.
     */
    private fun initMiniPlayerView() {
        // in this two values should be visible based on state
        containerView = findViewById(R.id.containerView)
        clickArea = findViewById(R.id.clickArea)

        audioPlayerPlayImage = findViewById(R.id.audioPlayerPlay)
        audioPlayerCloseImage = findViewById(R.id.audioPlayerClose)
        progressBar = findViewById(R.id.loading_progress)
        expandPlayerButton = findViewById(R.id.expandPlayerButton)
        speedControl = findViewById(R.id.speedControl)
        progressSeekBar = findViewById(R.id.progress_seek_bar)
        timePassed = findViewById(R.id.time_passed)
        timeLeft = findViewById(R.id.time_left)
        forwardButton = findViewById(R.id.forwardButton)
        rewindButton = findViewById(R.id.rewindButton)
        castButton = findViewById(R.id.castButton)
        audioPlayerTitle = findViewById(R.id.audioPlayerTitles)

        // Ensure rounded corners after views are initialized
        post {
            // The seek bar listener is attached on a later UI-thread pass, not immediately;
            // progress restores posted after this point run after it.
            ensureRoundedCorners()
            setupSeekBar()
        }

    }

    /**
     * Returns true only when an expanded layout was collapsed, so the host should run its own back
     * handling when this returns false.
     */
    fun onBackPressed(): Boolean {
        if (collapseFullPlayerView()) {
            return true
        }

        return false
    }


    /**
     * Does nothing when not expanded. Otherwise it clears the flag, swaps back to the collapsed
     * layout and tells the listener the view is now collapsed.
     */
    fun collapseFullPlayerView(): Boolean {
        if (isViewExpanded) {
            setViewExpanded(false)
            collapseLayout()
            mListener?.onPlayerViewToggled(false)

            return true
        }

        return false
    }

    /**
     * Only sets the pause icon while playing; the play icon is set by onPlayerPaused, so this
     * never overwrites the replay or play icon.
     */
    private fun updateMiniPlayerUI() {
        if (audioPlayerModule.isPlayerPlaying()) {
            audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layoutv1_pause))
        }
    }

    /**
     * Views must be looked up before setupListeners, because listeners are attached through the
     * view fields.
     */
    override fun initPlayerView() {
        // Initialize the mini player view components
        initMiniPlayerView()

        // Setup Gesture and other resources like audioPlayer Object
        setupListeners()
    }

    /**
     * Re-run after every inflation; it re-attaches click, touch, seek-related and cast handlers to
     * the current views.
     */
    private fun setupListeners() {
        // Handle Mini Player Gesture
        audioPlayerPlayImage?.visibility = INVISIBLE
        // Opens the AudioPlayer sheet with a callback that calls updateFullPlayerUI; exceptions
        // from building or showing the sheet are printed instead of crashing the click.
        expandPlayerButton?.setOnClickListener{
            try {
                val playlistBottomSheet = BottomSheetFragment(
                    BottomSheetType.AudioPlayer, audioPlayerModule, { _ -> updateFullPlayerUI() }, currentFullPlayerStyle
                )
                supportFragmentManager?.let { fragmentManager -> playlistBottomSheet.show(fragmentManager, "AudioPlayer") }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // Opens the SpeedMenu sheet with no callback; the speed label is refreshed separately by
        // the ACTION_REFRESH_SPEED broadcast.
        speedControl?.setOnClickListener {
            // Show bottom sheet with speeds to choose ->
            val playlistBottomSheet = BottomSheetFragment(
                BottomSheetType.SpeedMenu, audioPlayerModule, null, currentFullPlayerStyle
            )
            supportFragmentManager?.let { fragmentManager -> playlistBottomSheet.show(fragmentManager, "SpeedMenu") }
        }

        // All four swipe directions follow the same pattern: only a direction that the config
        // enables acts. hideView receives a block that resets the view and reports
        // SWIPE_CLOSE_GESTURE. A single tap only logs.
        clickArea?.setOnTouchListener(object: OnSwipeTouchListener(context) {
            override fun onSingleTapUp() {
                println("**** onSingleTapUp called ****")
            }
            override fun onSwipeTop() {
                println("**** onSwipeTop called ****")
                // Reads the lateinit mPlayerConfig, so a swipe before setResources throws.
                if (isSwipeEnabledAndDirectionMatched(mPlayerConfig, SwipeDirection.UP)) {
                    containerView?.let { cont -> hideView(cont, SwipeDirection.UP) {
                        resetPlayerView()
                        mListener?.onViewItemInteracted(MiniPlayerV1ViewType.SWIPE_CLOSE_GESTURE)
                    }}
                }
            }
            override fun onSwipeBottom() {
                println("**** onSwipeBottom called ****")
                if (isSwipeEnabledAndDirectionMatched(mPlayerConfig, SwipeDirection.DOWN)) {
                    containerView?.let { cont -> hideView(cont, SwipeDirection.DOWN) {
                        resetPlayerView()
                        mListener?.onViewItemInteracted(MiniPlayerV1ViewType.SWIPE_CLOSE_GESTURE)
                    }}
                }
            }

            override fun onSwipeRight() {
                println("**** onSwipeRight called ****")
                if (isSwipeEnabledAndDirectionMatched(mPlayerConfig, SwipeDirection.RIGHT)) {
                    containerView?.let { cont -> hideView(cont, SwipeDirection.RIGHT) {
                        resetPlayerView()
                        mListener?.onViewItemInteracted(MiniPlayerV1ViewType.SWIPE_CLOSE_GESTURE)
                    }}
                }
            }

            override fun onSwipeLeft() {
                println("**** onSwipeLeft called ****")
                if (isSwipeEnabledAndDirectionMatched(mPlayerConfig, SwipeDirection.LEFT)) {
                    containerView?.let { cont -> hideView(cont, SwipeDirection.LEFT) {
                        resetPlayerView()
                        mListener?.onViewItemInteracted(MiniPlayerV1ViewType.SWIPE_CLOSE_GESTURE)
                    }}
                }
            }
        })

        // Play / Pause Button Logic on Mini Player
        audioPlayerPlayImage?.setOnClickListener {
            System.out.println("Play Button clicked...");
            // The reported event is chosen from the state before togglePlay: tapping while playing
            // reports PAUSE, and tapping while paused reports PLAY.
            if (!isPlayerEndedPlaying) {
                if (audioPlayerModule.isPlayerPlaying()) {
                    mListener?.onViewItemInteracted(MiniPlayerV1ViewType.PAUSE)
                } else {
                    mListener?.onViewItemInteracted(MiniPlayerV1ViewType.PLAY)
                }

                audioPlayerModule.togglePlay()

            }
            else {
                // After playback has ended, the tap restarts the current item instead of toggling.
                mListener?.onViewItemInteracted(MiniPlayerV1ViewType.REPLAY)

                // Replay the same audio item from beginning
                audioPlayerModule.replayCurrentItem()
            }
        }

        // Close Button - Remove the Audio Player
        audioPlayerCloseImage?.setOnClickListener {
            // The module's item is cleared and CLOSE is reported before resetPlayerView stops
            // playback, hides the panel and unregisters the receiver.
            audioPlayerModule.resetCurrentItem()
            mListener?.onViewItemInteracted(MiniPlayerDefaultViewType.CLOSE)
            System.out.println("Mini Player Close Button clicked...");
            try {
                // Hide Mini Player
                resetPlayerView()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Handle rewind10s and forward10s here
        rewindButton?.setOnClickListener {
            // Skip amounts are fixed inside the module; no UI update happens here, and labels move
            // on the next onProgressUpdated.
            audioPlayerModule.rewind10Seconds()
        }

        forwardButton?.setOnClickListener {
            audioPlayerModule.forward10Seconds()
        }

        // CastContext.getSharedInstance throws when the cast framework cannot start. The catch
        // then gives the button an empty click handler and dims it to half opacity.
        try {
            castButton?.setOnClickListener {
                val dialog = MediaRouteChooserDialog(context)
                dialog.show()
            }

            val castContext = CastContext.getSharedInstance(context)
            // Removes the listener from a previous setupListeners run so only one listener stays
            // registered.
            castStateListener?.let { castContext.removeCastStateListener(it) }
            val listener = CastStateListener { state ->
                if (state != CastState.NO_DEVICES_AVAILABLE) {
                    castButton?.alpha = 1f
                    castButton?.isClickable = true
                } else {
                    castButton?.alpha = 0.5f
                    castButton?.isClickable = false
                }
            }
            castStateListener = listener
            castContext.addCastStateListener(listener)
        }
        catch (e: Exception) {
            castButton?.setOnClickListener {  }
            castButton?.alpha = 0.5f
            e.printStackTrace()
        }

    }


    /**
     * unregisterReceiver throws when the receiver is not registered, for example on a second
     * reset, and the catch absorbs that. An exception from setViewDestroyed also skips the
     * unregister call.
     */
    fun resetPlayerView() {
        try {
            // Hide this layout and reset the cardview or layout
            setViewDestroyed(true)
            if (refreshBroadcastReceiver != null) {
                context.unregisterReceiver(refreshBroadcastReceiver)
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets translation and alpha on the container so a panel that was moved or faded reappears
     * in place at full opacity when the next item is shown.
     */
    private fun setupUIForCurrentPlayItem(item: PlayItem, isplayerBuffering: Boolean) {
        containerView?.setTranslationX(0f)
        containerView?.setTranslationY(0f)
        containerView?.setAlpha(1f)

        setPlayerBuffering(isplayerBuffering)
        audioPlayerTitle?.setTitleAndSubtitle(item.podcastTitle, item.episodeTitle) // podcast Title, episode Title
    }

    /**
     * The container is shown only while collapsed. Buffering starts as true and is cleared by the
     * first onProgressUpdated or onPlayerStartedPlaying.
     */
    override fun playItem(item: PlayItem) {
        if (!isViewExpanded) {
            containerView?.visibility = VISIBLE
        }

        setupUIForCurrentPlayItem(item, true)

        // Start playing the audio item
        audioPlayerModule.playAudioItem(item)
    }

    /**
     * mPlayerConfig must be set before applyPlayerConfig runs. Styling applies only to views
     * already bound by initPlayerView, and this call also gives audioPlayerModule its notification
     * intent and listener.
     */
    public fun setResources(fragmentManager: FragmentManager, intentForNotification: Intent, miniPlayerStyle: MiniPlayerStyleV2?, fullPlayerStyle: FullPlayerStyleV2?, config: AudioPlayerConfig, listener: AudioPlayerListener) {
        supportFragmentManager = fragmentManager
        mPlayerConfig = config

        currentMiniPlayerStyle = miniPlayerStyle
        currentFullPlayerStyle = fullPlayerStyle

        // Apply Player Style
        miniPlayerStyle?.let { setMiniPlayerStyle(it) }

        audioPlayerModule.init(intentForNotification, listener)

        // Apply Player Config
        applyPlayerConfig()

        // Ensure rounded corners are applied
        ensureRoundedCorners()
    }

    /**
     * Each style property is optional, and null properties leave that part of the view unchanged.
     * The play button color tints every control icon and the speed text, not only the play button.
     */
    private fun setMiniPlayerStyle(miniPlayerStyleV2: MiniPlayerStyleV2) {
        // Apply Background Color to the container
        miniPlayerStyleV2.containerViewBackgroundColor?.let {
            val color = it.toInt()
            // Use GradientDrawable to preserve rounded corners
            containerView?.let { container ->
                val background = container.background
                if (background is GradientDrawable) {
                    background.setColor(color)
                } else {
                    // If background is not a GradientDrawable, create one with rounded corners
                    val drawable = ContextCompat.getDrawable(context, R.drawable.rounded_background_top_8)
                    // mutate gives this view its own drawable state, so setting the color does not
                    // change other users of the same drawable resource.
                    val gradientDrawable = drawable?.mutate() as? GradientDrawable
                    gradientDrawable?.setColor(color)
                    container.background = gradientDrawable
                    container.clipToOutline = true
                }
            }
        }

        // Handle Player Play Button Color
        miniPlayerStyleV2.playerPlayButtonColor?.let {
            val color = it.toInt()
            audioPlayerPlayImage?.setColorFilter(color)
            forwardButton?.setColorFilter(color)
            rewindButton?.setColorFilter(color)
            speedControl?.setTextColor(color)
            expandPlayerButton?.setColorFilter(color)
            castButton?.setColorFilter(color)
            audioPlayerCloseImage?.setColorFilter(color)
        }

        // Handle Player Loading Animation Color
        miniPlayerStyleV2.playerLoadingAnimationColor?.let {
            // Tints the indeterminate spinner used while buffering.
            val state = ColorStateList.valueOf(it.toInt())
            progressBar?.indeterminateTintList = state
        }

        // Handle Player Title Text View Style
        miniPlayerStyleV2.playerTitleTextViewStyle?.let {
            audioPlayerTitle?.let { view ->
                Utils.applyTextView(it, view)
            }
        }

        // handle playerTimeLeftTextViewStyle
        miniPlayerStyleV2.playerTimeLeftTextViewStyle?.let {
            timeLeft?.let { view ->
                Utils.applyTextView(it, view)
            }
        }

        // handle playerTimePassedTextViewStyle
        miniPlayerStyleV2.playerTimePassedTextViewStyle?.let {
            timePassed?.let { view ->
                Utils.applyTextView(it, view)
            }
        }

        // handle playerSubTitleTextViewStyle
        miniPlayerStyleV2.playerSubTitleTextViewStyle?.let {
            audioPlayerSubTitle?.let {  view ->
                Utils.applyTextView(it, view)
            }
        }

        // expandedProgressBarColor
        miniPlayerStyleV2.expandedProgressBarColor?.let {
            // The pair gives the start and end colors of a drawable built by
            // Utils.createSeekBarDrawable.
            progressSeekBar?.let { seekBar ->
                seekBar.progressDrawable =
                    Utils.createSeekBarDrawable(context, progressStartColor = it.first, progressEndColor = it.second)
            }
        }

        // handle expandedProgressBarThumbColor
        miniPlayerStyleV2.expandedProgressBarThumbColor?.let {
            // Tints the existing thumb drawable in place; a seek bar without a thumb is skipped.
            val mColor = it.toInt()
            progressSeekBar?.let { seekBar ->
                val thumbDrawable = seekBar.thumb
                thumbDrawable?.setTint(mColor)
            }
        }
    }

    /**
     * GONE removes the close button from the layout entirely. The same config is also pushed into
     * audioPlayerModule so the view and the module stay in step.
     */
    private fun applyPlayerConfig() {
        if (isCloseButtonEnabledOnMiniPlayer(mPlayerConfig)) {
            audioPlayerCloseImage?.visibility = View.VISIBLE
        }
        else {
            audioPlayerCloseImage?.visibility = View.GONE
        }

        audioPlayerModule.audioPlayerConfig = mPlayerConfig;
    }

    /**
     * Clearing the ended flag makes the next play tap toggle playback instead of replaying.
     */
    override fun onPlayerStartedPlaying() {
        isPlayerEndedPlaying = false
        progressBar?.visibility = INVISIBLE;
        audioPlayerPlayImage?.visibility = VISIBLE;
        audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layoutv1_pause))
        updateFullPlayerUI()

        mListener?.onPlayerStartedPlaying();
    }

    /**
     * After playback has ended the replay icon stays in place, but the listener is still told
     * about the pause.
     */
    override fun onPlayerPaused() {
        if (!isPlayerEndedPlaying) {
            audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_arrow))
            updateFullPlayerUI()
        }

        mListener?.onPlayerPaused()
    }

    /**
     * Sets the replay icon and makes the next play tap call replayCurrentItem.
     */
    override fun onPlayerEndedPlaying(item: PlayItem?) {
        isPlayerEndedPlaying = true;
        audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_replay_v1))
        mListener?.onPlayerEndedPlaying(item)
    }

    public fun onPlayerError(localizedMessage: String?) {
        mListener?.onPlayerError(localizedMessage)
    }

    /**
     * Values are seconds. UI changes are posted to the main looper so callers on other threads do
     * not touch views, while the listener is called on the caller's thread. For example, time 75
     * and duration 300 set max 300 and progress 75, and the remaining-time label is formatted from
     * 225.
     */
    override fun onProgressUpdated(currentPlaybackTime: Int, currentPlaybackDuration: Int) {
        System.out.println("currentPlaybackTime $currentPlaybackTime currentPlaybackDuration $currentPlaybackDuration")
        // Any progress report clears the ended flag, so a play tap toggles again once progress
        // resumes after a replay.
        isPlayerEndedPlaying = false
        mCurrentPlaybackTime = currentPlaybackTime
        mCurrentPlaybackDuration = currentPlaybackDuration

        Handler(Looper.getMainLooper()).post {
            this.setPlayerBuffering(false)
            this.updateMiniPlayerUI()

            progressSeekBar?.max = currentPlaybackDuration
            progressSeekBar?.progress = currentPlaybackTime
            timePassed?.text = ProgressTimelineHelper.formatTimeFromSeconds(currentPlaybackTime)
            timeLeft?.text = ProgressTimelineHelper.formatTimeFromSeconds(currentPlaybackDuration - currentPlaybackTime)
        }

        mListener?.onProgressUpdated(currentPlaybackTime, currentPlaybackDuration)
    }

    // Notification
    public fun onSkipToNextFromNotification() {
        // Acts only when the module reports a next item; a null result from playNextItem sends no
        // event and leaves the UI unchanged.
        System.out.println("onSkipToNextFromNotification called")
        if (audioPlayerModule.hasNextItem()) {
            // Move to the next item
            val nextItem = audioPlayerModule.playNextItem()

            if (nextItem != null) {
                mListener?.onViewItemInteracted(NotificationViewType.SKIP_NEXT_NOTIFICATION_BUTTON)
                setupUIForCurrentPlayItem(nextItem, true)
                updateFullPlayerUI()
            }
        }
    }

    /**
     * Mirrors the skip-next handling: it acts only when a previous item exists and
     * playPreviousItem returns non-null.
     */
    public fun onSkipToPreviousFromNotification() {
        System.out.println("onSkipToPreviousFromNotification called")
        if (audioPlayerModule.hasPreviousItem()) {
            // Move to the previous item
            val previousItem = audioPlayerModule.playPreviousItem()
            if (previousItem != null) {
                mListener?.onViewItemInteracted(NotificationViewType.SKIP_PREVIOUS_NOTIFICATION_BUTTON)
                setupUIForCurrentPlayItem(previousItem, true)
                updateFullPlayerUI()
            }
        }
    }

    /**
     * Delegates to the base overload with mPlayerConfig, so calling it before setResources throws.
     */
    public fun isSkipNextAvailableToShowInNotification(): Boolean {
        return this@LayoutViewV2.isSkipNextAvailableToShowInNotification(mPlayerConfig);
    }

    public fun isSkipPreviousAvailableToShowInNotification(): Boolean {
        return this@LayoutViewV2.isSkipPreviousAvailableToShowInNotification(mPlayerConfig);
    }

    /**
     * These notification hooks only report the event; playback is changed elsewhere.
     */
    override fun onRewind10SFromNotification() {
        mListener?.onViewItemInteracted(NotificationViewType.REWIND_10S_NOTIFICATION_BUTTON)
    }

    override fun onForward10SFromNotification() {
        mListener?.onViewItemInteracted(NotificationViewType.FORWARD_10S_NOTIFICATION_BUTTON)
    }

    override fun onPauseFromNotification() {
        mListener?.onViewItemInteracted(NotificationViewType.PAUSE_NOTIFICATION_BUTTON)
    }

    override fun getCurrentlyPlayingItem(): PlayItem? {
        return audioPlayerModule.getCurrentItem();
    }

    /**
     * Item and playing state are read before the views are removed, and the whole init chain is
     * re-run on the new views. isViewExpanded is set directly, not through setViewExpanded, so the
     * container keeps its visibility. Progress is restored only when the cached time is non-zero;
     * at 0 seconds the layout's default seek bar is shown.
     */
    override fun expandLayout() {
        // Get current state before removing views
        if (currentLayoutId != R.layout.layout_v2_expanded) {
            val currentItem = audioPlayerModule.getCurrentItem()
            val isPlaying = audioPlayerModule.isPlayerPlaying()

            // Remove old view
            rootView?.let {
                it.removeAllViews()
                // Use already set rootView reference
                // Inflate new layout
                val inflater = LayoutInflater.from(this@LayoutViewV2.context)
                inflater.inflate(R.layout.layout_v2_expanded, it, true)

                // Update layout ID
                currentLayoutId = R.layout.layout_v2_expanded
                isViewExpanded = true
                // Re-initialize views and listeners
                initMiniPlayerView();
                currentMiniPlayerStyle?.let { setMiniPlayerStyle(it) }
                applyPlayerConfig()
                setupListeners()
                ensureRoundedCorners()

                // Restore state
                currentItem?.let { item ->
                    setupUIForCurrentPlayItem(item, isPlayerBuffering)
                    if (isPlaying) {
                        audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layoutv1_pause))
                    } else {
                        audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_arrow))
                    }

                    // Update progress if available
                    if (mCurrentPlaybackTime != 0) {
                        // Posted after the seek bar listener post from initMiniPlayerView. Setting
                        // progress in code arrives with fromUser false, so the listener does not
                        // rewrite the labels. For example, time 40 and duration 100 restore
                        // progress 40 and a remaining time of 60.
                        Handler(Looper.getMainLooper()).post {
                            progressSeekBar?.max = mCurrentPlaybackDuration
                            progressSeekBar?.progress = mCurrentPlaybackTime
                            timePassed?.text = ProgressTimelineHelper.formatTimeFromSeconds(mCurrentPlaybackTime)
                            timeLeft?.text = ProgressTimelineHelper.formatTimeFromSeconds(mCurrentPlaybackDuration - mCurrentPlaybackTime)
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors expandLayout for the collapsed layout and restores item, icon and progress the same
     * way. It ends with setViewExpanded(false), which clears the flag and makes the new container
     * visible.
     */
    override fun collapseLayout() {
        // Get current state before removing views
        if (currentLayoutId != R.layout.layout_v2) {
            val currentItem = audioPlayerModule.getCurrentItem()
            val isPlaying = audioPlayerModule.isPlayerPlaying()

            // Remove old view
            rootView?.let {
                it.removeAllViews()
                // Inflate new layout
                val inflater = LayoutInflater.from(this@LayoutViewV2.context)
                inflater.inflate(R.layout.layout_v2, it, true)

                // Update layout ID
                currentLayoutId = R.layout.layout_v2
                // Re-initialize views and listeners
                initMiniPlayerView();
                currentMiniPlayerStyle?.let { setMiniPlayerStyle(it) }
                applyPlayerConfig()
                setupListeners()
                ensureRoundedCorners()

                // Restore state
                currentItem?.let { item ->
                    setupUIForCurrentPlayItem(item, isPlayerBuffering)
                    if (isPlaying) {
                        audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layoutv1_pause))
                    } else {
                        audioPlayerPlayImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_arrow))
                    }

                    // Update progress if available
                    if (mCurrentPlaybackTime != 0) {
                        Handler(Looper.getMainLooper()).post {
                            progressSeekBar?.max = mCurrentPlaybackDuration
                            progressSeekBar?.progress = mCurrentPlaybackTime
                            timePassed?.text = ProgressTimelineHelper.formatTimeFromSeconds(mCurrentPlaybackTime)
                            timeLeft?.text = ProgressTimelineHelper.formatTimeFromSeconds(mCurrentPlaybackDuration - mCurrentPlaybackTime)
                        }
                    }
                }
                setViewExpanded(false)
            }
        }
    }

    override fun onPlayFromNotification() {
        mListener?.onViewItemInteracted(NotificationViewType.PLAY_NOTIFICATION_BUTTON)
    }

    /**
     * Dragging only updates the labels; the seek happens once on release, and only when the
     * position changed. Progress units are the seconds set by onProgressUpdated. A paused player
     * is started after seeking.
     */
    private fun setupSeekBar() {
        progressSeekBar?.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            // Belongs to this listener instance, so a listener created for a new layout starts
            // again from zero.
            private var originalPosition = 0
            override fun onProgressChanged(seekBar: android.widget.SeekBar, progress: Int, fromUser: Boolean) {
                // check if it is user touched and not programmed
                if (fromUser) {
                    // Update the passed time for the user to see
                    timePassed?.text = ProgressTimelineHelper.formatTimeFromSeconds(progress)
                    // Uses the bar's max as the duration. For example, max 300 dragged to 120
                    // shows a remaining time formatted from 180.
                    timeLeft?.text = ProgressTimelineHelper.formatTimeFromSeconds(seekBar.max - progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar) {
                // Remember where the drag started
                originalPosition = seekBar.progress
            }

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar) {
                // Set the audioPlayer to seek at position
                val position = seekBar.progress
                if (position != originalPosition) {
                    // seek the position of the audioPlayer
                    setPlayerBuffering(true)
                    audioPlayerModule.seekToPosition(position)
                    if (!audioPlayerModule.isPlayerPlaying()) {
                        // Start the player again
                        audioPlayerModule.togglePlay()
                    }
                }
            }
        })
    }

    override fun addSpaceForBottomNavigation() {
        // Not used in LayoutViewV2
    }

    override fun itemSwipedToBeRemoved(item: PlayListModel) {
        // Not used in LayoutViewV2
    }

    override fun removeSpaceForBottomNavigation() {
        // Not used in LayoutViewV2
    }

    /**
     * Passing null detaches the listener; all later events are then dropped.
     */
    override fun setBottomMenuListener(listener: AudioPlayerViewInterface?) {
        mListener = listener
    }

    override fun showPlayListUI() {
        // Not used in V2 since we don't have playlist display in UI
    }

}
