/*
 * Holds the data for the notification page: the notification items, the style settings for the
 * selection view and buttons, and a title; the item list is mutable, so anyone holding this object
 * sees changes to it.
 */
package de.fenrevia.funke_newsapp.presentation.page.notification.model

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem

data class NotificationViewModel (
    val notificationItems: MutableList<NotificationItem>,
    val styleSelectionView: FirebaseStyleSelectionView,
    val styleButtons: FirebaseStyleButtons,
    val title: String
)
