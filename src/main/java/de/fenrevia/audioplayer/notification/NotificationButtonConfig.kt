/*
 * Records which optional transport buttons the notification and the session state should offer.
 */
package de.fenrevia.audioplayer.notification

internal data class NotificationButtonConfig(
    val isSkipPreviousAllowed: Boolean,
    val isSkipNextAllowed: Boolean,
    val isForward10SecondsAllowed: Boolean,
    val isRewind10SecondsAllowed: Boolean
)
