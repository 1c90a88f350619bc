package de.fenrevia.audioplayer.exceptions

/**
 * Thrown when the player view is used before AudioPlayerView.init has set it up.
 */
class PlayerNotInitializedException : Exception("AudioPlayerView.init has not been called")
