/*
 * Subclasses call createNotificationChannel before posting their notification, and setMetaData
 * fills the media session's metadata for the current item. The service is only started, never
 * bound.
 */
package de.fenrevia.audioplayer.notification

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

import de.fenrevia.audioplayer.R

/**
 * Base of the player's foreground service: the notification channel and the session metadata
 * the system media controls show.
 */
abstract class BaseMediaService : Service() {

    companion object {
        /**
         * MediaPlayerService posts its notification on this channel.
         */
        const val channelId = "audioplayer_playback"

        /**
         * Without an artwork bitmap the bundled fallback artwork is shown.
         */
        fun setMetaData(
            context: Context,
            mediaSessionCompat: MediaSessionCompat,
            title: String?,
            subtitle: String?,
            genre: String?,
            durationMs: Long,
            artwork: Bitmap?
        ) {
            // The fallback resource is decoded again on every call that has no artwork.
            val art = artwork ?: BitmapFactory.decodeResource(context.resources, R.drawable.ic_audioplayer_fallback)
            // The duration is in milliseconds; the genre carries whatever the caller passes.
            mediaSessionCompat.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle)
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationMs)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art)
                    .build()
            )
        }
    }

    /**
     * Returning null means clients cannot bind; the service runs only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Creating a channel that already exists leaves it unchanged apart from its name, so this may
     * run before every notification; low importance posts without sound.
     */
    protected fun createNotificationChannel() {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Audio")
                .build()
        )
    }
}
