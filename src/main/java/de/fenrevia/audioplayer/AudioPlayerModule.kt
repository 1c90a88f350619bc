/*
 * Wraps the shared AudioPlayer for the views and, in init, registers itself as that player's event
 * listener, so every playback and notification event passes through here to the single
 * AudioPlayerListener. Playback calls are forwarded one to one. The only state kept here is the
 * listener, the notification intent, the config and the session playlist. The playlist grows in
 * order of first play and is matched by articleId, so skipping moves to the neighbour of the
 * current item in that order.
 */
package de.fenrevia.audioplayer

import android.content.Context
import android.content.Intent

import de.fenrevia.audioplayer.config.AudioPlayerConfig
import de.fenrevia.audioplayer.config.BottomMenuOption
import de.fenrevia.audioplayer.extras.SingletonHolder
import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.notification.MediaPlayerService
import de.fenrevia.audioplayer.player.AudioPlayer
import de.fenrevia.audioplayer.player.AudioPlayerEventsListener

/**
 * Entry point of the player views: drives AudioPlayer, keeps the items played in this session as
 * the playlist for skipping, and passes the player's events on to the view's listener.
 */
class AudioPlayerModule private constructor(private val context: Context) : AudioPlayerEventsListener {

    /**
     * The first getInstance call builds the module with its Context; contexts passed to later
     * calls are ignored.
     */
    companion object : SingletonHolder<AudioPlayerModule, Context>(::AudioPlayerModule)

    /**
     * Looked up with the module's context on every access rather than stored.
     */
    private val audioPlayer: AudioPlayer
        get() = AudioPlayer.getInstance(context)

    /**
     * Null until init; events arriving before then are dropped.
     */
    private var listener: AudioPlayerListener? = null

    /**
     * Unique by articleId; this class only adds entries, so stopping the player keeps the list.
     */
    private val playList = mutableListOf<PlayItem>()

    /**
     * Opened when the notification is tapped.
     */
    var notificationIntent: Intent? = null
        private set

    /**
     * A null config is stored but not forwarded, so the player keeps the last config it was given.
     */
    var audioPlayerConfig: AudioPlayerConfig? = null
        set(value) {
            field = value
            value?.let { audioPlayer.setAudioPlayerConfig(it) }
        }

    val currentPlayerSpeed: Float
        get() = audioPlayer.getPlayerSpeed()

    /**
     * Registers this module as the player's listener, so the view's listener must be passed here
     * before any event can be forwarded.
     */
    fun init(intentForNotification: Intent, listener: AudioPlayerListener) {
        notificationIntent = intentForNotification
        this.listener = listener
        audioPlayer.listener = this
    }

    /**
     * Plays the item from its start; an item not played before is added to the end of the playlist.
     */
    fun playAudioItem(item: PlayItem) {
        // An item played again keeps its first position: after playing A, B and then A again, the
        // list stays [A, B] and B counts as the next item.
        if (playList.none { it.articleId == item.articleId }) {
            playList.add(item)
        }
        audioPlayer.setCurrentPlayItemAndStartPlaying(item, null)
    }

    fun getCurrentItem(): PlayItem? = audioPlayer.getCurrentItem()

    fun isPlayerPlaying(): Boolean = audioPlayer.isPlaying()

    fun togglePlay() {
        audioPlayer.togglePlaying()
    }

    fun replayCurrentItem() {
        audioPlayer.replayCurrentItem()
    }

    fun resetCurrentItem() {
        audioPlayer.resetCurrentPlayItem()
    }

    fun seekToPosition(seconds: Int) {
        audioPlayer.seekTo(seconds)
    }

    fun rewind10Seconds() {
        audioPlayer.seekRw()
    }

    fun forward10Seconds() {
        audioPlayer.seekFF()
    }

    fun setPlayerSpeed(speed: Float) {
        audioPlayer.setPlayerSpeed(speed)
    }

    /**
     * Returns -1 when the current item is null or is not in the playlist.
     */
    private fun currentIndex(): Int = playList.indexOfFirst { it.articleId == getCurrentItem()?.articleId }

    fun hasNextItem(): Boolean {
        val index = currentIndex()
        // With [A, B, C]: current B gives index 1, which is below 2, so true; current C gives 2,
        // so false; -1 gives false.
        return index >= 0 && index < playList.size - 1
    }

    /**
     * False for the first item and for index -1.
     */
    fun hasPreviousItem(): Boolean = currentIndex() > 0

    /**
     * Returns the item now playing, or null when the current item is the last one.
     */
    fun playNextItem(): PlayItem? {
        if (!hasNextItem()) return null
        // The item is already listed, so playAudioItem only restarts playback and does not reorder
        // the list.
        return playList[currentIndex() + 1].also { playAudioItem(it) }
    }

    fun playPreviousItem(): PlayItem? {
        if (!hasPreviousItem()) return null
        return playList[currentIndex() - 1].also { playAudioItem(it) }
    }

    /**
     * Stops playback, drops the current item and ends the media service with its notification.
     */
    fun stopAudioPlayer(context: Context) {
        // Uses the caller's context for stopService; the playlist and the listener stay in place.
        audioPlayer.resetPlayer()
        context.stopService(Intent(context, MediaPlayerService::class.java))
    }

    fun onBottomMenuOptionSelected(option: BottomMenuOption) {
        listener?.onBottomMenuOptionSelected(getCurrentItem(), option)
    }

    override fun onPlayerStartedPlaying() {
        listener?.onPlayerStartedPlaying()
    }

    override fun onPlayerPausedPlaying() {
        listener?.onPlayerPaused()
    }

    override fun onPlayerResumed() {
        listener?.onPlayerResumed()
    }

    override fun onPlayerEndedPlaying(item: PlayItem?) {
        listener?.onPlayerEndedPlaying(item)
    }

    override fun onPlayerError(localizedMessage: String?) {
        listener?.onPlayerError(localizedMessage)
    }

    /**
     * Both values pass through unchanged; only the second parameter's name differs.
     */
    override fun onProgressUpdated(currentPlaybackTime: Int, currentItemDuration: Int) {
        listener?.onProgressUpdated(currentPlaybackTime, currentItemDuration)
    }

    /**
     * The completion bands are not shown by the player views.
     */
    override fun onPlayerPlayProgressUpdated(progress: ProgressCompletion) {
    }

    override fun onPlayFromNotification() {
        listener?.onPlayFromNotification()
    }

    override fun onPauseFromNotification() {
        listener?.onPauseFromNotification()
    }

    override fun onRewind10SFromNotification() {
        listener?.onRewind10SFromNotification()
    }

    override fun onForward10SFromNotification() {
        listener?.onForward10SFromNotification()
    }

    override fun onSkipToNextFromNotification() {
        listener?.onSkipToNextFromNotification()
    }

    override fun onSkipToPreviousFromNotification() {
        listener?.onSkipToPreviousFromNotification()
    }

    /**
     * With no listener set, the answer is false.
     */
    override fun isSkipNextAvailableToShowInNotification(): Boolean =
        listener?.isSkipNextAvailableToShowInNotification() ?: false

    override fun isSkipPreviousAvailableToShowInNotification(): Boolean =
        listener?.isSkipPreviousAvailableToShowInNotification() ?: false
}
