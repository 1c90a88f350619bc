package de.fenrevia.funke_newsapp.audio

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import de.fenrevia.audioplayer.R
import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.notification.MediaPlayerService
import de.fenrevia.audioplayer.notification.PlayerBroadCastReceiver
import de.fenrevia.audioplayer.player.AudioPlayer
import de.fenrevia.audioplayer.ui.AudioPlayerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioControllerTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var playerView: AudioPlayerView
    private lateinit var controller: AudioController
    private var playerShown = false

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        playerView = AudioPlayerView(activity)
        activity.setContentView(playerView)
        controller = AudioController(playerView)
        controller.initPlayer(onPlayerInactive = {}, onPlayerActive = { playerShown = true }, onPlayerCloseClicked = {})
        controller.setFragmentManager(activity.supportFragmentManager)
    }

    @Test
    fun playItemPlaysThroughThePlayerShowsTheMiniPlayerAndTheNotificationPausesIt() {
        playEpisode()

        assertTrue(AudioPlayer.getInstance(app).isPlaying())
        assertEquals(View.VISIBLE, playerView.findViewById<View>(R.id.containerView).visibility)
        assertEquals("Podcast · Folge 1", playerView.findViewById<TextView>(R.id.audioPlayerTitles).text.toString())

        // the player is one per process, so the notification's pause is shown on the same play
        val service = Robolectric.buildService(MediaPlayerService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        val pause = shadowOf(service).lastForegroundNotification.actions.first { it.title == "Pause" }

        // Robolectric hands explicit broadcasts only to receivers registered with a matching filter.
        PlayerBroadCastReceiver().onReceive(app, shadowOf(pause.actionIntent).savedIntent)
        runUntil { !AudioPlayer.getInstance(app).isPlaying() }

        val stopped = shadowOf(app).broadcastIntents.last { it.action == "actionAudioStopped" }
        assertEquals("a1", stopped.getStringExtra("audioId"))
    }

    /**
     * Robolectric's AudioTrack takes audio as fast as it is written, so the item is five minutes
     * of silence to keep it playing past the player's first progress poll.
     */
    private fun playEpisode() {
        val audio = silentWav(File(folder.root, "episode.wav"), seconds = 300)
        controller.playItem(PlayItem("a1", Uri.fromFile(audio).toString(), "Folge 1", "Podcast", 0, null, "", null))
        runUntil { playerShown }
    }

    private fun runUntil(condition: () -> Boolean) {
        // the player decodes on its own threads, which a busy machine slows down
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(3)
        }
        fail("condition not met")
    }

    private fun silentWav(file: File, seconds: Int): File {
        val sampleRate = 8000
        val dataSize = sampleRate * 2 * seconds
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(dataSize)
        file.outputStream().use {
            it.write(header.array())
            it.write(ByteArray(dataSize))
        }
        return file
    }
}
