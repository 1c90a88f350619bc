package de.fenrevia.funke_newsapp.presentation.model.splash

/**
 * Splash timing in milliseconds; the sponsor image and link are null when none is configured.
 */
data class SplashViewModel(val splashDuration: Int,
                           val splashSponsorImage: String?,
                           val splashSponsorLink: String?)
