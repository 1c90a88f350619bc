/*
 * Holds one purchase's order id, product id and token for JSON serialization.
 */
package de.fenrevia.funke_newsapp.billing

data class IasValue(
    val orderId: String?,
    val purchaseId: String,
    val purchaseToken: String,
    val tokenType: String = "android"
)
