/*
 * AudioPlayerModule hands the chosen entry, together with the item playing at that moment, to its
 * listener.
 */
package de.fenrevia.audioplayer.config

/**
 * Entries of the player's bottom menu; the ABONNIEREN_* entries make up the subscribe sub menu.
 */
enum class BottomMenuOption {
    ABONNIEREN,
    ABONNIEREN_SPOTIFY,
    ABONNIEREN_APPLE_PODCASTS,
    ABONNIEREN_GOOGLE_PODCASTS,
    ABONNIEREN_DEEZER,
    SHARE_ARTICLE,
    BOOKMARK_ARTICLE,
    ALLE_FOLGEN
}
