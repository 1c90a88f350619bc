/*
 * Each start command carrying the SHOW_PLAYER_NOTIFICATION action reads the current item from
 * AudioPlayer, builds the notification, moves the service to the foreground and then loads the
 * artwork. When the artwork arrives and the same item is still current, the notification is
 * redrawn with it. The genre text and bitmap live in the companion, so the whole process shares
 * them.
 */
package de.fenrevia.audioplayer.notification

import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build

import androidx.core.app.ServiceCompat

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import de.fenrevia.audioplayer.player.AudioPlayer

/**
 * Foreground service that keeps playback alive outside the app and shows the player in a media
 * notification. AudioPlayer starts it with SHOW_PLAYER_NOTIFICATION for each new item and sends
 * the enabled buttons as extras.
 */
class MediaPlayerService : BaseMediaService() {

    companion object {
        const val SHOW_PLAYER_NOTIFICATION = "show_player_notification"
        /**
         * A fixed id, so each startForeground call replaces the previous player notification
         * instead of adding a new one.
         */
        const val lastNotificationId = 10021

        var currentArticleGenreInfo: String? = null
        var currentArticleBitmap: Bitmap? = null
    }

    /**
     * Picasso holds targets weakly, so the artwork target is kept here until it is called.
     */
    private var artworkTarget: Target? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Null intents and other actions do nothing; START_NOT_STICKY keeps the system from
        // restarting the service after it is killed.
        if (intent?.getStringExtra("action") == SHOW_PLAYER_NOTIFICATION) {
            showPlayerNotification(intent)
        }
        return START_NOT_STICKY
    }

    private fun showPlayerNotification(intent: Intent) {
        val audioPlayer = AudioPlayer.getInstance(applicationContext)
        val item = audioPlayer.getCurrentItem()
        // With nothing to show, the service stops itself instead of going to the foreground.
        if (item == null) {
            stopSelf()
            return
        }
        val session = audioPlayer.getMediaSessionCompact()
        session.isActive = true
        // A missing extra counts as false, so its button is off.
        val buttonConfig = NotificationButtonConfig(
            isSkipPreviousAllowed = intent.getBooleanExtra("Previous_Enabled", false),
            isSkipNextAllowed = intent.getBooleanExtra("Next_Enabled", false),
            isForward10SecondsAllowed = intent.getBooleanExtra("Forward_Enabled", false),
            isRewind10SecondsAllowed = intent.getBooleanExtra("Rewind_Enabled", false)
        )
        currentArticleGenreInfo = item.podcastTitle
        // Cleared so a previous item's artwork is not reused while the new one loads.
        currentArticleBitmap = null

        createNotificationChannel()
        val notification = NotificationUtil.createNotificationForPlayItem(
            this,
            session.controller,
            item.episodeTitle,
            item.podcastTitle ?: "",
            channelId,
            audioPlayer.isPlaying(),
            audioPlayer.getSmallNotificationIcon(),
            buttonConfig.isSkipNextAllowed,
            buttonConfig.isSkipPreviousAllowed
        ).build()
        // The media playback type exists from Android Q on; earlier versions pass 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK else 0
        ServiceCompat.startForeground(this, lastNotificationId, notification, type)
        NotificationUtil.updateNotification(audioPlayer, this, session, buttonConfig)

        item.imageUrl?.takeIf { it.isNotEmpty() }?.let { url ->
            artworkTarget = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // The load may finish after a skip, so the bitmap is kept only if the item is
                    // still current.
                    if (audioPlayer.getCurrentItem()?.articleId == item.articleId) {
                        currentArticleBitmap = bitmap
                        NotificationUtil.updateNotification(audioPlayer, this@MediaPlayerService, session, buttonConfig)
                    }
                }

                // A failed load leaves the bitmap null.
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            }.also { Picasso.get().load(url).into(it) }
        }
    }

    override fun onDestroy() {
        // Removes the notification together with the foreground state.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}
