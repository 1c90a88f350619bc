/*
 * Holds one nullable code string; data class equality compares only it.
 */
package de.fenrevia.funke_newsapp.data.app.model.user

data class PurchaseSyncResponse(val code: String?)
