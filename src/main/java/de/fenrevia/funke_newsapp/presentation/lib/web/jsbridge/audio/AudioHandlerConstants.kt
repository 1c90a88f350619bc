/*
 * These are the action values compared case-sensitively against the "action" field in
 * AudioHandler.postMessage.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio

const val PLAY = "play"
const val PAUSE = "pause"
