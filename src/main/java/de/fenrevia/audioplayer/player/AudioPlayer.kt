/*
 * Wraps one ExoPlayer in a process-wide singleton that plays a single PlayItem at a time from its
 * progressive MP3 URL and reports playback to an AudioPlayerEventsListener and to
 * MediaPlayerService notifications. Callers load an item with setCurrentPlayItem, optionally
 * starting it, which resets state, prepares the player, applies any pending seek and registers
 * this object as the player listener. ExoPlayer callbacks drive the rest: once playback starts, a
 * main-looper handler polls every 500 ms and converts position to whole seconds, firing progress,
 * milestone and play/pause events, and refreshes the notification when the second changes.
 * Notification actions come back through the on...FromNotification methods, which tell the
 * listener first and then seek or toggle.
 */
package de.fenrevia.audioplayer.player

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory

import de.fenrevia.audioplayer.ProgressCompletion
import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.config.AudioPlayerConfig
import de.fenrevia.audioplayer.extras.SingletonHolder
import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.notification.MediaPlayerService
import de.fenrevia.audioplayer.notification.NotificationButtonConfig
import de.fenrevia.audioplayer.notification.NotificationUtil

/***
 * All the player interface operations are done here and then notified to MediaPlayerService.
 */
class AudioPlayer private constructor(private val context: Context) : Player.Listener {
    /** Used for taking actions based on UI Click on Notification items. */
    object PlaybackIntervals {
        /**
         * Rewind Interval in MilliSeconds.
         * If required, change this value to modify the rewind interval on Action item click.
         */
        const val PLAYBACK_REWIND_INTERVAL = 10000

        /**
         * Forward Interval in MilliSeconds.
         * If required, change this value to modify the forward interval on Action item click.
         */
        const val PLAYBACK_FF_INTERVAL = 10000
    }

    /**
     * True from STATE_BUFFERING until the next READY, ENDED or IDLE state; isLoading() combines it
     * with ExoPlayer's own loading flag.
     */
    private var isBuffering: Boolean = false

    /**
     * Whether the player is shown in the notification.
     */
    private var notificationEnabled = true
    /**
     * The skip flags are ANDed with the listener's availability answers in startPlayService, while
     * the two jump flags are sent to the notification unchanged.
     */
    private var skipToNextEnabled = true
    private var skipToPreviousEnabled = true
    private var jump10SecondsForwardEnabled = true
    private var jump10SecondsRewindEnabled = true

    /**
     * The duration fetched from the stream metadata.
     * Used when the duration fetched from the session is 0 or negative number.
     */
    private var currentItemDurationMeta: String = ""

    /**
     * Every callback is made null-safely, so with no listener events are dropped and both
     * skip-availability checks answer false.
     */
    var listener: AudioPlayerEventsListener? = null

    /**
     * Assigned in setUpPlayer, which init calls, so it is set before any public method can run.
     */
    private lateinit var mp3MediaSourceFactory: DefaultMediaSourceFactory

    /**
     * The whole-second position last passed to onProgressUpdated; a poll reports progress only
     * when the second differs from this value.
     */
    var lastPlaybackTimeSentToListener = 0

    /**
     * Positions are truncated to whole seconds, so at two polls a second most second values are
     * seen twice and the repeat is filtered out.
     */
    private val POLL_INTERVAL_MS = 500L // 500 Milli seconds

    /**
     * Built once in setUpPlayer; the same instance is reused for every item, which is only swapped
     * through setMediaItem.
     */
    private lateinit var player: ExoPlayer

    /**
     * Used to tell starting, resuming and pausing apart when notifying the listener.
     */
    private var playerPaused = true
    /**
     * Separates the first start of an item (onPlayerStartedPlaying) from later resumes
     * (onPlayerResumed); cleared whenever a new item is loaded or the player is reset.
     */
    private var playerStartedPlayingAnItem = false

    /**
     * Kept so getPlayerSpeed can report the speed last passed to setPlayerSpeed.
     */
    private var currentSpeed = 1.0f
    /**
     * Whole seconds, truncated: a player position of 12,900 ms is stored as 12.
     */
    var currentPlaybackTime = 0

    /***
     * This variable holds the total duration of the current playing item.
     */
    var currentItemDuration = 0

    /**
     * Pending start offset, consumed once by mayPlayAudioFromSpecificTime, with 0 meaning no seek;
     * for example, seekTo = 30 seconds becomes 30000.
     */
    var seekTimeInMS: Long = 0

    /**
     * Null means nothing is loaded, which makes togglePlaying and startPlayService do nothing; it
     * is cleared at STATE_ENDED and by resetCurrentPlayItem, while the copy below survives both.
     */
    private var currentlyPlayingItem: PlayItem? = null

    /***
     * This variable holds the currentPlayItem, as we use the currentPlayItem=null when we finish the playlist.
     */
    private var currentlyPlayingItem_copy: PlayItem? = null

    /**
     * We need to send metadata once to the MediaPlayerService. So there is no need to update it with every 1 second.
     */
    private var lastItemSentToNotification: PlayItem? = null

    /**
     * We only need to update the notification when we update the data.
     * So we will use this variable to prevent duplicate updates.
     */
    private var lastNotificationSendSecond = 0

    /**
     * The private constructor is reachable only through this companion, which is built from
     * SingletonHolder with ::AudioPlayer as its factory and a Context as its argument.
     */
    companion object : SingletonHolder<AudioPlayer, Context>(::AudioPlayer)

    private var sessionCompat: MediaSessionCompat? = null

    /**
     * Lazily creates a single MediaSessionCompat tagged with the package name plus "_audioplayer";
     * the lock keeps two threads from each creating a session.
     */
    @Synchronized
    fun getMediaSessionCompact(): MediaSessionCompat {
        if (sessionCompat == null) {
            sessionCompat = MediaSessionCompat(
                context,
                context.packageName + "_audioplayer"
            )
        }
        // Cannot be null here, because the check and the assignment above run under the same lock.
        return sessionCompat!!
    }

    init {
        // Runs during construction, so the ExoPlayer and its media source factory exist before any
        // other member is used.
        setUpPlayer()
    }

    private fun setUpPlayer() {
        // This extractor factory, with its MP3 flags, reaches every item this player loads through
        // the media source factory built below.
        val extractorsFactory = DefaultExtractorsFactory().setMp3ExtractorFlags(4)

        mp3MediaSourceFactory = DefaultMediaSourceFactory(context, extractorsFactory)

        player = ExoPlayer.Builder(context)
        .setMediaSourceFactory(mp3MediaSourceFactory)
        .build()

        // set the playback speed
        setPlayerSpeed(currentSpeed)
        // Media usage with speech content; handleAudioFocus = true lets ExoPlayer request and give
        // up audio focus itself, and a transient focus loss then arrives as a suppression reason
        // handled in onPlaybackSuppressionReasonChanged.
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build()
        player.setAudioAttributes(audioAttributes, /* handleAudioFocus= */ true)

        // Starts from the "nothing loaded, paused, never sent to the notification" state that the
        // rest of the class expects.
        currentlyPlayingItem_copy = null
        currentlyPlayingItem = null
        lastItemSentToNotification = null
        playerPaused = true
        playerStartedPlayingAnItem = false
    }

    fun setPlayerSpeed(speed: Float) {
        // Only the speed is given, so pitch stays at its default; PlaybackParameters rejects a
        // speed that is not positive.
        val playbackParameters = PlaybackParameters(speed)
        player.playbackParameters = playbackParameters
        currentSpeed = speed
    }

    /**
     * Loads an item without starting it; seekTo is in seconds, and any exception is printed and
     * turns into false, leaving whatever state was reached before the failure.
     */
    fun setCurrentPlayItem(item: PlayItem, seekTo: Int?): Boolean {

        // first of all stop playback if currently player is playing audios.
        try {
            // Stopping and clearing happen only while playing; a paused player keeps its media
            // until setMediaItem replaces it below.
            if (isPlaying()) {
                logMessage("Player was playing an item. clearing the items.")
                player.stop()
                player.clearMediaItems()
            }
            // Must run before the item is assigned, because resetPlayer clears both
            // currentlyPlayingItem and its copy.
            resetPlayer()
            logMessage("Playing new item id ${item.articleId} seekTo $seekTo")

            // A null seekTo leaves seekTimeInMS as it is, which is normally 0 because the last
            // seek consumed it.
            if (seekTo != null) {
                seekTimeInMS = seekTo.toLong() * 1000
            }

            // Clears the cached metadata duration so the poll fetches it again for the new URL
            // instead of reusing the previous item's value.
            currentItemDurationMeta = ""
            playerStartedPlayingAnItem = false

            // set the current item
            currentlyPlayingItem_copy = item
            currentlyPlayingItem = item

            // reset the progress check points for the item.
            item.resetCheckPoints()

            // The seek in mayPlayAudioFromSpecificTime comes after setMediaItem and prepare so
            // that it applies to the new item.
            setMediaItem(item, item.getProgressiveUrlMp3())
            player.prepare()
            mayPlayAudioFromSpecificTime()

            // Registers this object for onIsPlayingChanged, onPlaybackStateChanged, error and
            // suppression callbacks, which start the polling loop and notification updates.
            player.addListener(this)
            // Right after prepare the duration is usually unknown, so contentDuration is
            // C.TIME_UNSET, a large negative value, and the division and clamp give Int.MIN_VALUE;
            // the poll treats any duration <= 0 as unknown.
            resetTime()

            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
    }

    /**
     * Reads the duration of the current item from the stream metadata.
     */
    private fun fetchMetaDuration(): Boolean {
        // Opens the URL with MediaMetadataRetriever and reads METADATA_KEY_DURATION, a millisecond
        // string; returns true only when a string came back, and otherwise leaves
        // currentItemDurationMeta unchanged.
        var metadataFetched = false
        val currentPlayingItem = currentlyPlayingItem
        currentPlayingItem?.let {
            // The header map goes to the setDataSource(String, Map) overload used for remote URLs;
            // the retriever is released in finally, whether or not the read succeeds.
            val mmr = MediaMetadataRetriever()
            val header = HashMap<String, String>()
            header["User-Agent"] = "Fenrevia-AudioPlayer-SDK"
            try {
                mmr.setDataSource(it.getProgressiveUrlMp3(), header)
                val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                if (durationStr != null) {
                    currentItemDurationMeta = durationStr
                    metadataFetched = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                mmr.release()
            }
        }
        return metadataFetched
    }

    fun setCurrentPlayItemAndStartPlaying(item: PlayItem, seekTo: Int?): Boolean {
        val result = setCurrentPlayItem(item, seekTo)
        // Playback starts only when the load succeeded; on false the player is left unstarted.
        if (result) {
            player.play()
        }
        return result
    }

    /**
     * Replaces any current media with a single MediaItem built from the URL.
     */
    private fun setMediaItem(item: PlayItem, progressiveUrl: String) {
        logMessage("playing from url $progressiveUrl (No saved Audio found)")
        player.setMediaItem(getMediaItem(progressiveUrl))
    }

    private fun getMediaItem(url: String): MediaItem {
        val mediaItem = MediaItem.Builder()
            .setUri(url).
            build()
        return mediaItem
    }

    fun getSmallNotificationIcon(): Int {
        return R.drawable.ic_audioplayer_notification
    }

    fun getExoPlayer(): ExoPlayer {
        return player
    }

    /**
     * ExoPlayer's isPlaying is true only when the player is ready, playWhenReady is set and
     * playback is not suppressed.
     */
    fun isPlaying(): Boolean {
        return player.isPlaying
    }

    fun isLoading(): Boolean {
        return player.isLoading || isBuffering
    }

    fun onPlayFromNotification() {
        // The listener is told before toggling, so it sees the player state from before the
        // change.
        listener?.onPlayFromNotification()
        togglePlaying()
    }

    fun onPauseFromNotification() {
        listener?.onPauseFromNotification()
        togglePlaying()
    }

    /**
     * Chooses pause or resume from the current isPlaying value, then refreshes the notification so
     * its play/pause state follows.
     */
    fun togglePlaying() {
        if (currentlyPlayingItem != null) {
            logMessage("current playlist item is not null.")
            if (isPlaying()) {
                pauseItem()
            } else {
                resumeItem()
            }
            startPlayService()
        } else {
            logMessage("Cannot toggle the player as the current item is null.")
        }
    }

    /**
     * The first call for an item starts MediaPlayerService in the foreground with
     * SHOW_PLAYER_NOTIFICATION; later calls for the same articleId update the existing
     * notification in place through NotificationUtil. Either way the button flags are sent along.
     */
    private fun startPlayService() {
        if (!notificationEnabled) {
            return
        }
        currentlyPlayingItem?.let {
            try {
                val intent = Intent(context.applicationContext, MediaPlayerService::class.java)

                // Compare if we updated it already
                val lastSendItem = lastItemSentToNotification
                var isSame = false
                // A null lastSendItem, for example after resetPlayer, always leads to the
                // foreground-start branch.
                if (lastSendItem != null) {
                    isSame = lastSendItem.articleId == (currentlyPlayingItem?.articleId ?: "")
                }

                // For example, skipToNextEnabled = true with a listener that answers false gives
                // false, and with no listener at all the result is also false.
                val isSkipNextEnabled = skipToNextEnabled && isSkipNextAvailableToShowInNotification()
                val isSkipPrevEnabled = skipToPreviousEnabled && isSkipPreviousAvailableToShowInNotification()

                intent.putExtra("Next_Enabled", isSkipNextEnabled)
                intent.putExtra("Previous_Enabled", isSkipPrevEnabled)
                intent.putExtra("Rewind_Enabled", jump10SecondsRewindEnabled)
                intent.putExtra("Forward_Enabled", jump10SecondsForwardEnabled)

                if (!isSame) {
                    intent.putExtra("action", MediaPlayerService.SHOW_PLAYER_NOTIFICATION)
                    context.startForegroundService(intent)
                } else {
                    val configSnapshot = NotificationButtonConfig(
                        isSkipPreviousAllowed = isSkipPrevEnabled,
                        isSkipNextAllowed = isSkipNextEnabled,
                        isForward10SecondsAllowed = jump10SecondsForwardEnabled,
                        isRewind10SecondsAllowed = jump10SecondsRewindEnabled
                    )
                    NotificationUtil.updateNotification(this, context, getMediaSessionCompact(), configSnapshot)
                }

                // Recorded only after the intent or update succeeded; after an exception the next
                // call tries the foreground start again.
                lastItemSentToNotification = currentlyPlayingItem
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun resumeItem() {
        logMessage("resumeItem() called.")
        // The guard makes repeated resume calls no-ops; pauseItem below mirrors it.
        if (!isPlaying()) {
            player.play()
        }
    }

    fun pauseItem() {
        logMessage("pauseItem() called.")
        if (isPlaying()) {
            player.pause()
        }
    }

    /***
     * If currentPlayItem contains an item, we can start playing it from the beginning.
     */
    fun replayCurrentItem() {
        logMessage("replayCurrentItem() called.")
        // Uses the copy because currentlyPlayingItem is nulled at STATE_ENDED; the argument is
        // read before setCurrentPlayItem resets both fields, and a null seek restarts from 0.
        if (currentlyPlayingItem_copy != null) {
            setCurrentPlayItemAndStartPlaying(currentlyPlayingItem_copy!!, null)
        }
    }

    fun isPlayerMuted(): Boolean {
        return player.volume == 0f
    }

    fun getPlayerVolume(): Float {
        return player.volume
    }

    fun setPlayerVolume(vol: Float) {
        player.volume = vol
    }

    fun toggleMutePlayer() {
        // Unmuting always sets volume 1, so an earlier level such as 0.5 is not restored.
        if (player.volume == 0f) {
            player.volume = 1f
        } else {
            player.volume = 0f
        }
    }

    /***
     * For handling the seek time, when we replay the player.
     */
    private fun mayPlayAudioFromSpecificTime() {
        // The seek targets the current media index; clearing the value afterward makes it a
        // one-shot, so later pauses and resumes do not jump back to it.
        if (seekTimeInMS != 0L) {
            logMessage("seeking to position $seekTimeInMS")
            player.seekTo(player.currentMediaItemIndex, seekTimeInMS)

            // reset the seek time to 0. as it is no longer needed when we pause an item and resume.
            seekTimeInMS = 0
        }
    }

    /**
     * Does nothing when no item is set; otherwise it resets the position and re-reads the
     * duration.
     */
    private fun resetTime() {
        if (currentlyPlayingItem != null) {
            currentPlaybackTime = 0
            currentItemDuration = convertLongToInt(player.contentDuration / 1000)
        }
    }

    /***
     * For clearing the data when we switch play item.
     */
    fun resetPlayer() {
        // Stops only while playing and does not clear media items; nulling
        // lastItemSentToNotification makes the next startPlayService do a fresh foreground start.
        logMessage("resetPlayer called")
        // stop playing if playing
        if (isPlaying()) {
            player.stop()
        }
        playerStartedPlayingAnItem = false
        playerPaused = true
        currentlyPlayingItem = null
        currentlyPlayingItem_copy = null
        currentPlaybackTime = 0
        currentItemDuration = 0
        lastItemSentToNotification = null // reset. required in the future polls.
    }

    /**
     * The listener is notified first, then the position moves back by PLAYBACK_REWIND_INTERVAL
     * (10000 ms).
     */
    fun onRewind10SecFromNotification() {
        logMessage("onRewind15SecFromNotification called")
        listener?.onRewind10SFromNotification()
        seekRw()
    }

    fun onForward10SecFromNotification() {
        logMessage("onForward15SecFromNotification called")
        listener?.onForward10SFromNotification()
        seekFF()
    }

    /**
     * Only forwards to the listener; no seek or item change happens here.
     */
    fun onSkipToNextFromNotification() {
        logMessage("onSkipToNextFromNotification called")
        listener?.onSkipToNextFromNotification()
    }

    fun onSkipToPreviousFromNotification() {
        logMessage("onSkipToPreviousFromNotification called")
        listener?.onSkipToPreviousFromNotification()
    }

    /**
     * Each milestone fires once per item, because the item's flags are reset by resetCheckPoints
     * on load. The else-if chain reports only the highest band reached: at 60 of 120 seconds (50%)
     * PROGRESS_50 fires, and a jump from 20% to 96% sends only PROGRESS_95, never 25, 50 or 75.
     */
    private fun sendProgress() {
        currentlyPlayingItem?.let {
            val percentPlayed = getPercentagePlayed()
            if (percentPlayed >= 95) {
                if (!it.isProgressCheck_95_PointReached()) {
                    it.setProgressCheck_95_PointReached(true)
                    listener?.onPlayerPlayProgressUpdated(ProgressCompletion.PROGRESS_95)
                }
            } else if (percentPlayed >= 75) {
                if (!it.isProgressCheck_75_PointReached()) {
                    it.setProgressCheck_75_PointReached(true)
                    listener?.onPlayerPlayProgressUpdated(ProgressCompletion.PROGRESS_75)
                }
            } else if (percentPlayed >= 50) {
                if (!it.isProgressCheck_50_PointReached()) {
                    it.setProgressCheck_50_PointReached(true)
                    listener?.onPlayerPlayProgressUpdated(ProgressCompletion.PROGRESS_50)
                }
            } else if (percentPlayed >= 25) {
                if (!it.isProgressCheck_25_PointReached()) {
                    it.setProgressCheck_25_PointReached(true)
                    listener?.onPlayerPlayProgressUpdated(ProgressCompletion.PROGRESS_25)
                }
            }
        }
    }

    fun seekFF() {
        // Moves forward by PLAYBACK_FF_INTERVAL (10000 ms) from the current position.
        getExoPlayer().seekTo(getExoPlayer().currentPosition + PlaybackIntervals.PLAYBACK_FF_INTERVAL)
    }

    fun seekFF(seconds: Int) {
        // The multiplication is done in Long, so a large seconds value does not overflow Int.
        getExoPlayer().seekTo(getExoPlayer().currentPosition + (seconds * 1000L))
    }

    fun seekRw() {
        getExoPlayer().seekTo(getExoPlayer().currentPosition - PlaybackIntervals.PLAYBACK_REWIND_INTERVAL)
    }

    fun seekRw(seconds: Int) {
        getExoPlayer().seekTo(getExoPlayer().currentPosition - (seconds * 1000L))
    }

    fun seekTo(seconds: Int) {
        // An absolute position in the current item, in seconds: seekTo(90) goes to 90000 ms.
        getExoPlayer().seekTo(seconds * 1000L)
    }

    /**
     * The polling step: it refreshes position and duration in whole seconds, falls back to the
     * metadata duration, sends progress, notification, milestone and play/pause updates, and
     * reposts itself while playing.
     */
    private fun getCurrentPlayerPosition() {
        currentPlaybackTime = convertLongToInt(player.currentPosition / 1000)
        currentItemDuration = convertLongToInt(player.contentDuration / 1000)

        // Fall back to the duration from the stream metadata. Fetching it blocks the current thread.
        if (currentItemDuration <= 0) {
            // The cached string is in milliseconds: "183500" gives 183 seconds. After one
            // successful fetch, later polls reuse it without another network read, while a failed
            // fetch is retried on every poll.
            if (currentItemDurationMeta.isNotEmpty()) {
                currentItemDuration = currentItemDurationMeta.toInt() / 1000
            } else {
                // fetch data from the metadata.
                if (fetchMetaDuration()) {
                    if (currentItemDurationMeta.isNotEmpty()) {
                        currentItemDuration = currentItemDurationMeta.toInt() / 1000
                    }
                }
            }
        }

        logMessage("current pos: $currentPlaybackTime duration: $currentItemDuration")

        // Play progress update to listener.
        if (currentPlaybackTime != lastPlaybackTimeSentToListener) {
            listener?.onProgressUpdated(currentPlaybackTime, currentItemDuration)
            lastPlaybackTimeSentToListener = currentPlaybackTime
        }

        // Update Notification
        if (lastNotificationSendSecond != currentPlaybackTime) {
            lastNotificationSendSecond = currentPlaybackTime
            startPlayService()
        }

        // Progress completion update to Listener
        sendProgress()

        // Play / pause state update to Listener
        if (isPlaying()) {
            // Edge detection: the start or resume callback fires only on the poll that first sees
            // playback after a paused state.
            if (playerPaused) { // We were Paused Before and Now we are playing, we can call the listener.
                playerPaused = false
                logMessage("player playing")
                if (playerStartedPlayingAnItem) {
                    listener?.onPlayerResumed()
                } else {
                    playerStartedPlayingAnItem = true
                    listener?.onPlayerStartedPlaying()
                }
            }

            // Poll continuously for updates every interval when the player is playing.
            Handler(Looper.getMainLooper()).postDelayed({
                getCurrentPlayerPosition()
            }, POLL_INTERVAL_MS)
        } else {
            // Player Pause Case
            if (!playerPaused) { // We were Playing Before, So we can trigger the listener
                // The notification is refreshed so it shows the paused state, and the listener
                // hears about the pause once per play-to-pause transition.
                playerPaused = true
                startPlayService()
                logMessage("player paused")
                listener?.onPlayerPausedPlaying()
            }
        }
    }

    fun isSkipNextAvailableToShowInNotification(): Boolean {
        // The listener decides; with no listener the skip buttons count as unavailable.
        return listener?.isSkipNextAvailableToShowInNotification() ?: false
    }

    fun isSkipPreviousAvailableToShowInNotification(): Boolean {
        return listener?.isSkipPreviousAvailableToShowInNotification() ?: false
    }

    private fun logMessage(msg: String) {
        println("AudioPlayer: $msg")
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)

        // Starts the poll 500 ms after playback begins; that first poll detects the start and
        // keeps itself running.
        if (isPlaying) {
            // Start polling the playback position
            Handler(Looper.getMainLooper()).postDelayed({
                getCurrentPlayerPosition()
            }, POLL_INTERVAL_MS)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        logMessage("onPlayerError ${error.message}")
        // The listener receives the exception's localized message rather than the exception
        // itself.
        listener?.onPlayerError(error.localizedMessage)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                logMessage("onPlaybackStateChanged Buffering")
                isBuffering = true
            }
            Player.STATE_READY -> {
                logMessage("onPlaybackStateChanged Ready")
                isBuffering = false
                // Reaching READY shows or updates the notification for the loaded item.
                startPlayService()
            }
            Player.STATE_ENDED -> {
                logMessage("onPlaybackStateChanged Ended")
                isBuffering = false
                // The listener gets the finished item before it is nulled; replayCurrentItem can
                // still restart it from the copy.
                listener?.onPlayerEndedPlaying(currentlyPlayingItem)
                currentlyPlayingItem = null
            }
            Player.STATE_IDLE -> {
                logMessage("onPlaybackStateChanged Idle")
                isBuffering = false
            }
            else -> {}
        }
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)
        logMessage("****** onPlaybackSuppressionReasonChanged called ******")
        // On a transient focus loss a playing player is paused; when suppression ends, a player
        // that is not playing is resumed, both through togglePlaying so the notification follows.
        when(playbackSuppressionReason) {
            Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> {
                logMessage("PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS.")
                if (isPlaying()) {
                    logMessage("player is playing an audio")
                    togglePlaying()
                } else {
                    logMessage("player is already not playing the audio.")
                }
            }
            Player.PLAYBACK_SUPPRESSION_REASON_NONE -> {
                logMessage("PLAYBACK_SUPPRESSION_REASON_NONE.")
                if (!isPlaying()) {
                    logMessage("player is not playing the audio")
                    togglePlaying()
                } else {
                    logMessage("player is already playing the audio")
                }
            }
        }
    }

    /**
     * Only copies the flags; they take effect on the next startPlayService call, since nothing
     * here refreshes the notification.
     */
    fun setAudioPlayerConfig(config: AudioPlayerConfig) {
        skipToNextEnabled = config.skipToNextButtonEnabled
        skipToPreviousEnabled = config.skipToPreviousButtonEnabled
        notificationEnabled = config.showPlayerInNotification
        jump10SecondsForwardEnabled = config.jump10SecondsForwardButtonEnabled
        jump10SecondsRewindEnabled = config.jump10SecondsRewindButtonEnabled
    }

    private fun convertLongToInt(value: Long): Int {
        // Clamps instead of wrapping: C.TIME_UNSET / 1000 is below Int.MIN_VALUE, so it becomes
        // Int.MIN_VALUE rather than an unrelated positive number.
        return if (value > Int.MAX_VALUE) {
            Int.MAX_VALUE
        } else if (value < Int.MIN_VALUE) {
            Int.MIN_VALUE
        } else {
            value.toInt()
        }
    }

    private fun getPercentagePlayed(): Float {
        // 30 of 120 seconds gives 25.0; an unknown or zero duration or position returns 0.9, which
        // is below every milestone, so sendProgress fires nothing.
        if (currentItemDuration > 0 && currentPlaybackTime > 0) {
            val percentage = (currentPlaybackTime * 100f) / currentItemDuration
            return percentage
        } else {
            return 0.9f
        }
    }

    fun getCurrentItem(): PlayItem? {
        return currentlyPlayingItem
    }

    fun getCurrentItemTotalDuration(): Long {
        // Convert current item duration to long milli seconds and return
        return currentItemDuration.toLong() * 1000
    }

    fun getPlayerSpeed(): Float {
        return currentSpeed
    }

    fun resetCurrentPlayItem() {
        // Clears only the current item; the copy is kept, so replayCurrentItem still works
        // afterward.
        currentlyPlayingItem = null
    }
}
