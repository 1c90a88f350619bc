package de.fenrevia.funke_newsapp.push.model

/**
 * Model object for notification channels.
 */
data class NotificationChannel(
    val id: String,
    val channelName: String,
    val isDefault: Boolean,
    val channelDescription: String? = "",
    var isSubscribed: Boolean = false,
    var position: Int = 0,
)
