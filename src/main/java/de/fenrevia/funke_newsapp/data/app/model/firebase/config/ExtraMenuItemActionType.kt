/*
 * Menu action types, each paired with the raw string it matches.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

enum class ExtraMenuItemActionType(val raw: String) {
    ManageSubscription("manageSubscription")
}
