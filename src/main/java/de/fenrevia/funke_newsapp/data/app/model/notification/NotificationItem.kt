/*
 * Wraps an optional notification channel and parent topic id, with changeable flags for spacing
 * and group dividers; every field defaults to null or false.
 */
package de.fenrevia.funke_newsapp.data.app.model.notification

import de.fenrevia.funke_newsapp.push.model.NotificationChannel

data class NotificationItem(
    val notificationChannel: NotificationChannel? = null,
    val parentTopicId: String? = null,
    var shouldShowSpaceOnFirstItem: Boolean = false,
    var shouldShowSpaceOnLastItem: Boolean = false,
    var shouldShowGroupDivider: Boolean = false
)
