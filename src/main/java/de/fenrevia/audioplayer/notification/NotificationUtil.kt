/*
 * Builds and posts the media-style notification for an AudioPlayer and keeps the
 * MediaSessionCompat playback state in step with it. On the main path, updateNotification reads
 * the player's position and playing flag, and getPlayPauseState turns them plus a
 * NotificationButtonConfig into a PlaybackStateCompat. getNotificationBuilder pushes that state to
 * the session and assembles the buttons, and showOrUpdateNotification posts the result before the
 * session metadata is refreshed. Each button fires a broadcast to PlayerBroadCastReceiver carrying
 * an "action" string, and for rewind and forward the same string names the custom action in the
 * playback state. createNotificationForPlayItem is a separate path that only returns a builder for
 * the caller to post.
 */
package de.fenrevia.audioplayer.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import de.fenrevia.audioplayer.AudioPlayerModule
import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.player.AudioPlayer

internal object NotificationUtil {

    /**
     * Each button passes its own request code. Intents that differ only in extras count as the
     * same PendingIntent, so a shared code would let FLAG_UPDATE_CURRENT overwrite one button's
     * "action" with another's. FLAG_IMMUTABLE keeps whoever fires the PendingIntent from filling
     * in the wrapped intent.
     */
    private fun getPendingAction(
        context: Context,
        action: String,
        requestCode: Int
    ): PendingIntent {
            val playerBroadCastReceiver = Intent(context, PlayerBroadCastReceiver::class.java)
            playerBroadCastReceiver.putExtra("action", action)
            return PendingIntent.getBroadcast(
                context,
                requestCode,
                playerBroadCastReceiver,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
    }

    /**
     * The standard actions form a bitmask. With both skips allowed and the player paused, the mask
     * is SKIP_TO_PREVIOUS | SKIP_TO_NEXT | PLAY; with neither skip allowed, it is just PLAY or
     * PAUSE. Rewind and forward are custom actions rather than bits, added before and after the
     * mask so that their order matches the notification's buttons.
     */
    private fun getPlayPauseState(
        progress: Int,
        buttonConfig: NotificationButtonConfig,
        isPlayerPlaying: Boolean
    ): PlaybackStateCompat {
        var stateBuilder = PlaybackStateCompat.Builder()

        if (buttonConfig.isRewind10SecondsAllowed) {
            stateBuilder = stateBuilder.addCustomAction(
                "action_rewind_10_sec",
                "Rewind",
                R.drawable.ic_replay_10s
            )
        }

        val playPause: Long = if (isPlayerPlaying) {
            PlaybackStateCompat.ACTION_PAUSE
        } else {
            PlaybackStateCompat.ACTION_PLAY
        }

        val actionState: Int = if (isPlayerPlaying) {
            PlaybackStateCompat.STATE_PLAYING
        } else {
            PlaybackStateCompat.STATE_PAUSED
        }

        stateBuilder = if (buttonConfig.isSkipPreviousAllowed && buttonConfig.isSkipNextAllowed) {
            stateBuilder.setActions(
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        or playPause
            )
        } else if (buttonConfig.isSkipPreviousAllowed) {
            stateBuilder.setActions(
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        or playPause
            )
        } else if (buttonConfig.isSkipNextAllowed) {
            stateBuilder.setActions(
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or playPause
            )
        } else {
            stateBuilder.setActions(playPause)
        }

        if (buttonConfig.isForward10SecondsAllowed) {
            stateBuilder = stateBuilder.addCustomAction(
                "action_forward_10_sec",
                "Forward",
                R.drawable.ic_forward_10s
            )
        }

        // The position is in milliseconds, so a progress of 75 becomes 75000. A speed of 1 with
        // the current elapsedRealtime as the update time lets controllers advance the shown
        // position on their own while the state is STATE_PLAYING.
        stateBuilder.setState(
            actionState,
            progress * 1000L,
            1f,
            SystemClock.elapsedRealtime()
        )

        return stateBuilder.build()
    }

    /**
     * The two branches differ only in the log line and the playing flag passed on. If there is no
     * current item, both titles are null: the non-null assertion in getNotificationBuilder then
     * throws inside its catch, so nothing is posted, but the session state and the metadata are
     * still set.
     */
    internal fun updateNotification(
        audioPlayer: AudioPlayer,
        context: Context,
        mediaSessionCompat: MediaSessionCompat,
        buttonConfig: NotificationButtonConfig
    ) {
        val currentPlaytime = audioPlayer.currentPlaybackTime
        if (audioPlayer.isPlaying()) {
            println("update the current state to STATE_PLAYING")
            var state = getPlayPauseState(
                currentPlaytime,
                buttonConfig,
                isPlayerPlaying = true
            )
            val playItem = audioPlayer.getCurrentItem()
            val notificationBuilderPause: NotificationCompat.Builder? =
                getNotificationBuilder(
                    context, audioPlayer, mediaSessionCompat,
                    state, mainTitle = playItem?.episodeTitle, subTitle = playItem?.podcastTitle,
                    isPlayerPlaying = true, buttonConfig
                )
            showOrUpdateNotification(
                context,
                notificationBuilderPause?.build()
            )
            // Genre info and artwork come from MediaPlayerService's shared fields, the same bitmap
            // getNotificationBuilder uses for the large icon.
            BaseMediaService.setMetaData(
                context,
                mediaSessionCompat,
                playItem?.episodeTitle,
                playItem?.podcastTitle, 
                MediaPlayerService.currentArticleGenreInfo,
                audioPlayer.getCurrentItemTotalDuration(),
                MediaPlayerService.currentArticleBitmap
            )
        } else {
            println("update the current state to STATE_PAUSED")
            var state = getPlayPauseState(
                currentPlaytime,
                buttonConfig,
                isPlayerPlaying = false
            )
            val playItem = audioPlayer.getCurrentItem()
            val notificationBuilderPause: NotificationCompat.Builder? =
                getNotificationBuilder(
                    context, audioPlayer, mediaSessionCompat,
                    state, mainTitle = playItem?.episodeTitle, subTitle = playItem?.podcastTitle,
                    isPlayerPlaying = false, buttonConfig
                )
            showOrUpdateNotification(
                context,
                notificationBuilderPause?.build()
            )
            BaseMediaService.setMetaData(
                context,
                mediaSessionCompat,
                playItem?.episodeTitle,
                playItem?.podcastTitle,
                MediaPlayerService.currentArticleGenreInfo,
                audioPlayer.getCurrentItemTotalDuration(),
                MediaPlayerService.currentArticleBitmap
            )
        }
    }


    /**
     * Posting under MediaPlayerService.lastNotificationId replaces any notification already shown
     * with that id instead of adding another. A null argument, as produced after a builder
     * failure, is skipped, and exceptions from notify are printed and swallowed.
     */
    private fun showOrUpdateNotification(
        context: Context,
        notificationBuilder: Notification?
    ) {
        if (notificationBuilder != null) {
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            try {
                notificationManagerCompat.notify(
                    MediaPlayerService.lastNotificationId,
                    notificationBuilder
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null if any step throws. The session state is set first, so it reaches the session
     * even when the notification build fails afterwards.
     */
    private fun getNotificationBuilder(
        context: Context,
        audioPlayer: AudioPlayer,
        mediaSessionCompat: MediaSessionCompat,
        playbackState: PlaybackStateCompat?,
        mainTitle: String?,
        subTitle: String?,
        isPlayerPlaying: Boolean,
        buttonConfig: NotificationButtonConfig
    ): NotificationCompat.Builder? {

        try {


            playbackState?.let({
                mediaSessionCompat.setPlaybackState(it)
            })

            // counts the added actions; up to the first three are shown in the compact view
            var currentNextActionIndex = 0

            // A null mainTitle throws at the assertion here. VISIBILITY_PUBLIC shows the controls
            // on the lock screen, and setOnlyAlertOnce keeps repeated updates from alerting again.
            val builder =
                NotificationCompat.Builder(context, BaseMediaService.channelId).setVisibility(
                    NotificationCompat.VISIBILITY_PUBLIC
                ).setPriority(NotificationCompat.PRIORITY_MAX).setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(mainTitle)
                    .setContentIntent(getPendingIntent(context, mainTitle!!))
                    .setContentText(subTitle)

            builder.setSmallIcon(audioPlayer.getSmallNotificationIcon())

            // Buttons are added in on-screen order: rewind, previous, play or pause, next,
            // forward. The play/pause button is always added, so the count is at least 1.
            if (buttonConfig.isRewind10SecondsAllowed) {
                builder.addAction(
                    R.drawable.ic_replay_10s, "Rewind",
                    getPendingAction(context, "action_rewind_10_sec", 10022)
                )
                currentNextActionIndex++
            }

            if (buttonConfig.isSkipPreviousAllowed) {
                builder.addAction(
                    R.drawable.ic_skip_previous_notification, "Previous",
                    getPendingAction(context, "action_skip_previous", 10023)
                )
                currentNextActionIndex++
            }

            // The button offers the next possible step: Pause while playing, Play while paused.
            if (isPlayerPlaying) {
                builder.addAction(
                    R.drawable.ic_pause_notification, "Pause",
                    getPendingAction(context, "action_pause", 10024)
                )
                currentNextActionIndex++
            } else {
                builder.addAction(
                    R.drawable.ic_play_button_notification, "Play",
                    getPendingAction(context, "action_play", 10026)
                )
                currentNextActionIndex++
            }

            if (buttonConfig.isSkipNextAllowed) {
                builder.addAction(
                    R.drawable.ic_skip_next_notification, "Next",
                    getPendingAction(context, "action_skip_next", 10025)
                )
                currentNextActionIndex++
            }

            if (buttonConfig.isForward10SecondsAllowed) {
                builder.addAction(
                    R.drawable.ic_forward_10s, "Forward",
                    getPendingAction(context, "action_forward_10_sec", 10027))
                currentNextActionIndex++

            }

            var showInCompactView: IntArray
            // The compact view shows up to the first three buttons by index. With rewind, previous
            // and next allowed while playing, the count is 4, and indices 0, 1 and 2 show rewind,
            // previous and pause. With no optional buttons, the count is 1 and only play or pause
            // shows.
            if (currentNextActionIndex >= 3) {
                showInCompactView = intArrayOf(0, 1, 2)
            } else if (currentNextActionIndex >= 2) {
                showInCompactView = intArrayOf(0, 1)
            } else {
                showInCompactView = intArrayOf(0)
            }

            // Linking the session token ties the system media controls to the session state set
            // above.
            builder.setStyle(
                MediaStyle()
                    .setMediaSession(mediaSessionCompat.sessionToken)
                    .setShowActionsInCompactView(*showInCompactView)
                    .setShowCancelButton(true)
            )
            // Cached artwork is used when present. Otherwise the bundled fallback drawable is
            // loaded through Picasso by its android.resource URI, and the large icon is set only
            // in onBitmapLoaded, so a failed load leaves the builder without one.
            if (MediaPlayerService.currentArticleBitmap != null) {
                builder.setLargeIcon(MediaPlayerService.currentArticleBitmap)
            } else {
                val uri: Uri =
                    Uri.parse("android.resource://" + context.packageName + "/" + R.drawable.ic_audioplayer_fallback)
                Picasso.get().load(uri)
                    .into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            builder.setLargeIcon(bitmap)
                        }

                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        }
                    })
            }
            return builder
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * When AudioPlayerModule supplies an intent, the item title and a generatedBy marker are added
     * as extras; otherwise an empty Intent is wrapped. Request code 0 with FLAG_UPDATE_CURRENT
     * means an existing equal PendingIntent gets its extras replaced, so the latest title wins.
     */
    fun getPendingIntent(context: Context, itemTitle: String): PendingIntent {
        val notificationIntent = AudioPlayerModule.getInstance(context).notificationIntent
        val pendingIntent: PendingIntent
        if (notificationIntent != null) {
            notificationIntent.putExtra("playItemTitle", itemTitle)
            notificationIntent.putExtra("generatedBy", "NotificationUtil")
            pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            pendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        return pendingIntent
    }

    /**
     * Builds a notification without posting it. It has only previous, play or pause and next
     * buttons, with no rewind, no forward and no compact-view selection. The controller passed as
     * mediaSessionCompat supplies the session token and session activity. The action strings and
     * request codes match getNotificationBuilder's, so these buttons resolve to the same
     * PendingIntents.
     */
    fun createNotificationForPlayItem(
        context: Context,
        mediaSessionCompat: MediaControllerCompat,
        title: String,
        subtitle: String,
        channelId: String,
        playItemBeingPlayed: Boolean,
        smallNotificationIcon: Int?,
        skipNextAllowed: Boolean,
        skipPreviousAllowed: Boolean
    ): NotificationCompat.Builder {

        val notificationBuilder =
            NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setContentIntent(
                    mediaSessionCompat.sessionActivity
                )
                .setVisibility(
                    NotificationCompat.VISIBILITY_PUBLIC
                )
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(
                    NotificationUtil.getPendingIntent(
                        context,
                        itemTitle = title
                    )
                )
                .setStyle(
                    MediaStyle()
                        .setMediaSession(mediaSessionCompat.sessionToken)
                        .setShowCancelButton(true)
                )

        // A null icon leaves the builder without a small icon.
        smallNotificationIcon?.let {
            notificationBuilder.setSmallIcon(smallNotificationIcon)
        }

        if (skipPreviousAllowed) {
            notificationBuilder.addAction(
                R.drawable.ic_skip_previous_notification, "Previous",
                getPendingAction(context, "action_skip_previous", 10023)
            )
        }

        if (playItemBeingPlayed) {
            notificationBuilder.addAction(
                R.drawable.ic_pause_notification, "Pause",
                getPendingAction(context, "action_pause", 10024)
            )
        } else {
            notificationBuilder.addAction(
                R.drawable.ic_play_button_notification, "Play",
                getPendingAction(context, "action_play", 10026)
            )
        }

        if (skipNextAllowed) {
            notificationBuilder.addAction(
                R.drawable.ic_skip_next_notification, "Next",
                getPendingAction(context, "action_skip_next", 10025)
            )
        }

        return notificationBuilder
    }

}
