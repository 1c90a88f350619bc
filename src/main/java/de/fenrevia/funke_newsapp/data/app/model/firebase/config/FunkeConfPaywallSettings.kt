/*
 * Holds three paywall offsets, in pixels, for phone, tablet and landscape tablet.
 */
package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import de.fenrevia.funke_newsapp.extensions.dpToPx

/**
 * Omitted arguments are computed with dpToPx at each construction.
 */
data class FunkeConfPaywallSettings(
    val phoneOffset: Int = 620.dpToPx,
    val tabletOffset: Int = 700.dpToPx,
    val tabletLandOffset: Int = 900.dpToPx
)
