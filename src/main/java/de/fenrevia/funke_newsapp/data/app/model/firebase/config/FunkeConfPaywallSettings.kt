package de.fenrevia.funke_newsapp.data.app.model.firebase.config

import de.fenrevia.funke_newsapp.extensions.getDpToPx

/**
 * Default offsets are converted from dp to pixels when the object is built, so each value depends
 * on the device's screen density.
 */
data class FunkeConfPaywallSettings(
    val phoneOffset: Int = getDpToPx(620),
    val tabletOffset: Int = getDpToPx(700),
    val tabletLandOffset: Int = getDpToPx(900)
)
