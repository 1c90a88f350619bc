/*
 * Result of fetchUserStatus; access holds the single boolean from the response.
 */
package de.fenrevia.funke_newsapp.auth.service

data class UserWebSubscriptionStatus(val access: Boolean)
