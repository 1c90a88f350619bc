/*
 * Holds remote config values: nullable page URLs plus paywall offset settings.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

/**
 * Omitting paywallSettings at construction applies the default offsets.
 */
data class FunkeConf(
    val gamesTabUrl: String?,
    val dataProtectionCMPUrl: String?,
    val imprintCMPUrl: String?,
    val paywallSettings: FunkeConfPaywallSettings = FunkeConfPaywallSettings(),
    val deleteAccountUrl: String?
)
