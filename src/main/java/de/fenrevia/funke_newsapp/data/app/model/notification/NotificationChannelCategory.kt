/*
 * A category with a fixed id and title; its subscription flag and position (default 0) can be
 * changed.
 */
package de.fenrevia.funke_newsapp.data.app.model.notification

data class NotificationChannelCategory(
    val id: String,
    val categoryTitle: String,
    var isSubscribed: Boolean,
    var position: Int = 0
)
