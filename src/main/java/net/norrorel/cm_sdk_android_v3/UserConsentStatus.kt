/*
 * Immutable consent snapshot of the user-choice status, vendor and purpose statuses keyed by
 * string, and the tcf, addtlConsent and regulation strings.
 */
package net.norrorel.cm_sdk_android_v3

data class UserConsentStatus(
    val hasUserChoice: UserChoiceStatus,
    val vendors: Map<String, ConsentStatus>,
    val purposes: Map<String, ConsentStatus>,
    val tcf: String,
    val addtlConsent: String,
    val regulation: String
)
