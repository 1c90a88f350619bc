/*
 * Plays an article's audio through the app against a local news backend. The play payload from the
 * page's HTML is posted to the AudioHandler bridge, and the mini player must then show the item.
 * The Pause action of the MediaPlayerService notification, sent to PlayerBroadCastReceiver, must
 * then pause it. RealTimeAudioTrack makes playback advance only with elapsed wall-clock time.
 */
package de.fenrevia.funke_newsapp

import android.content.Intent
import android.media.AudioTrack
import android.widget.TextView

import de.fenrevia.audioplayer.notification.MediaPlayerService
import de.fenrevia.audioplayer.notification.PlayerBroadCastReceiver
import de.fenrevia.audioplayer.player.AudioPlayer
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio.AudioHandler

import java.net.URL

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack

/**
 * In a class of its own: the pages' events reach every MainActivity that collects them, and the activities that
 * other tests of a class started stay alive (a device would have destroyed them), each playing the item again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AudioTest.RealTimeAudioTrack::class])
class AudioTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aPagesPlayShowsTheMiniPlayerWithTheItemAndTheNotificationsPausePausesIt() {
        val article = "/edition/nord/article/kultur/article106/theater-106.html"
        // The backend URL's https scheme is swapped for nachrichten, so the article is opened as a
        // link with that scheme.
        val activity = launchOnboarded(backend.url().replace("https://", "nachrichten://") + article)
        idleUntil { shownPageUrl(activity) != null }
        val page = shadowOf(webView(activity.supportFragmentManager.fragments.last()))

        // the page's audio button hands its item to the bridge
        val play = Regex("JSON\\.stringify\\((.*?)\\)\\)").find(URL(backend.url() + article).readText())!!.groupValues[1]
        (page.getJavascriptInterface(AudioHandler.NAME) as AudioHandler).postMessage(play.replace("&quot;", "\"").replace("&amp;", "&"))
        val player = AudioPlayer.getInstance(activity)
        activity.awaitScreen { player.isPlaying() } // the player's own thread runs on the clock, which has to move

        val miniPlayer = activity.mainBottomSheetView.audioPlayerView
        assertTrue(player.isPlaying())
        assertTrue(miniPlayer.isShown)
        assertEquals("Theater eröffnet Saison mit Komödie (Audio)",
            miniPlayer.findViewById<TextView>(de.fenrevia.audioplayer.R.id.audioPlayerTitles).text.toString())

        // Android starts the player's service, which shows the notification, and hands its pause to the manifest's
        // receiver (Robolectric delivers explicit broadcasts only to receivers registered with a matching filter)
        val started = mutableListOf<Intent>()
        val playerStart = { started.firstOrNull { it.component?.className == MediaPlayerService::class.java.name } }
        // Each pass drains nextStartedService into started, so earlier starts are kept and the
        // wait ends once the player service's start has been seen.
        idleUntil { generateSequence { shadowOf(activity.application).nextStartedService }.toCollection(started); playerStart() != null }
        val service = Robolectric.buildService(MediaPlayerService::class.java, playerStart()).create().startCommand(0, 1).get()
        val pause = shadowOf(service).lastForegroundNotification.actions.first { it.title == "Pause" }
        // savedIntent is the intent wrapped by the action's PendingIntent; it goes straight to a
        // new receiver's onReceive.
        PlayerBroadCastReceiver().onReceive(activity.application, shadowOf(pause.actionIntent).savedIntent)
        idleUntil { !player.isPlaying() }
        // paused, not played to its end
        assertFalse(player.isPlaying() || player.getExoPlayer().playWhenReady)
    }

    /**
     * The device's audio output: it plays what the player wrote at the track's rate, in real time, until paused.
     * Robolectric's own counts all that was written as played, so any item ended as soon as it was loaded.
     */
    @Implements(AudioTrack::class)
    class RealTimeAudioTrack : ShadowAudioTrack() {
        @RealObject private lateinit var track: AudioTrack
        private var playedBefore = 0L
        private var playingSince = 0L

        /**
         * playedBefore counts the frames of earlier spans, and playingSince is 0 while paused. For
         * example, 1000 earlier frames plus 0.5 s at 44100 Hz give 1000 + 22050 = 23050. One hour
         * at 48000 Hz makes a product near 1.7e17, well within Long.
         */
        private fun played() = playedBefore + if (playingSince == 0L) 0 else (System.nanoTime() - playingSince) * track.sampleRate / 1_000_000_000

        @Implementation
        override fun play() {
            super.play()
            // A play while already playing keeps the running start time.
            if (playingSince == 0L) playingSince = System.nanoTime()
        }

        @Implementation
        protected fun pause() {
            // The running span is added before the clock stops, so a later play continues from the
            // same count.
            playedBefore = played()
            playingSince = 0
            // Shadow.directlyOn runs AudioTrack's own pause rather than this shadow method, so the
            // track's own pause logic still runs.
            Shadow.directlyOn<Unit, AudioTrack>(track, AudioTrack::class.java, "pause")
        }

        @Implementation
        override fun flush() {
            super.flush()
            // Flush drops what was written, so the played count starts again from zero, and a
            // playing track begins a new span now.
            playedBefore = 0
            if (playingSince != 0L) playingSince = System.nanoTime()
        }

        @Implementation
        override fun getPlaybackHeadPosition() = minOf(super.getPlaybackHeadPosition().toLong(), played()).toInt()
    }
}
