/*
 * Turns a tap on a media notification button into a call on the AudioPlayer singleton. The method
 * is picked by the string in the intent's "action" extra, and each of the six known names maps to
 * one AudioPlayer method.
 */
package de.fenrevia.audioplayer.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.fenrevia.audioplayer.player.AudioPlayer

/**
 * Receives the media notification's buttons; NotificationUtil puts the button's action name in
 * the "action" extra.
 */
class PlayerBroadCastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val audioPlayer = AudioPlayer.getInstance(context.applicationContext)
        // A missing extra or an unknown name matches no branch, so the broadcast is ignored.
        when (intent.getStringExtra("action")) {
            "action_play" -> audioPlayer.onPlayFromNotification()
            "action_pause" -> audioPlayer.onPauseFromNotification()
            "action_rewind_10_sec" -> audioPlayer.onRewind10SecFromNotification()
            "action_forward_10_sec" -> audioPlayer.onForward10SecFromNotification()
            "action_skip_next" -> audioPlayer.onSkipToNextFromNotification()
            "action_skip_previous" -> audioPlayer.onSkipToPreviousFromNotification()
        }
    }
}
