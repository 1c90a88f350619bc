/*
 * Takes JSON messages posted by the web page, moves them to the main thread and branches on their
 * "action" field. A "play" message is parsed by Gson into a TAudio and dispatched as a "play"
 * event, while "pause" dispatches "pause" with no data. Each of these two branches then reports
 * success or failure back to the page by evaluating a JavaScript callback through evaluateJs.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import com.google.gson.Gson

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsBridge.Companion.ACTION
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio.AudioHandlerModels.TAudio
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.util.EventHelper

import kotlin.Pair

import org.json.JSONObject

/**
 * Handles communications around any setup and dispatch events between web app, native and android.
 * Handles the audio therefore the name and according functionality.
 */
class AudioHandler(private val evaluateJs: (String) -> Unit) {
    companion object {
        const val NAME = "audioHandler"
    }

    /**
     * The WebView calls JavascriptInterface methods on a background thread, so the work is posted
     * to the main looper. An unknown action gets no reply at all. Malformed JSON or a missing
     * "action" key is caught and only printed, so the page is not called back either.
     */
    @JavascriptInterface
    fun postMessage(data: String) {
        Handler(Looper.getMainLooper()).post {
            try {
                val action = JSONObject(data).getString(ACTION)
                if (action == PLAY) {
                    handlePlay(data)
                } else if(action == PAUSE) {
                    handlePause()
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    private fun handlePlay(data: String){
        try {
            val gson = Gson()
            // Gson maps the whole message, so the "action" key is simply skipped because TAudio
            // has no field for it.
            val tAudio = gson.fromJson(data, TAudio::class.java)
            if(tAudio != null){
                EventHelper.dispatchEvent("play" to tAudio)
                returnPlay(true)
            } else {
                returnPlay(false)
            }
        } catch (e : Exception){
            // Any failure while parsing or dispatching is reported to the page as false.
            returnPlay(false)
        }
    }
    private fun handlePause(){
        try {
            EventHelper.dispatchEvent("pause" to null)
            returnPause(true)
        }catch (e : Exception){
            returnPause(false)
        }
    }

    private fun returnPause(hasSuccessfullyPaused: Boolean) {
        // The Boolean is written into the script as a bare true or false literal.
        evaluateJs.invoke("window.Web2Native2Web.Web2Native.Audio.returnPause(${hasSuccessfullyPaused.toString()});")
    }

    private fun returnPlay(hasSuccessfullyPlayed: Boolean) {
        evaluateJs.invoke("window.Web2Native2Web.Web2Native.Audio.returnPlay(${hasSuccessfullyPlayed.toString()});")
    }
}
