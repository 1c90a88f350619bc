/*
 * Supplies this build's settings by overriding BaseFlavorConfiguration hooks with fixed values:
 * resource ids, feature switches, resort ids and parameter holders for consent and purchase-sync
 * setup. No override keeps state, so callers may read them in any order and as often as they like.
 */
package de.fenrevia.funke_newsapp

import de.fenrevia.funke_newsapp.util.BaseFlavorConfiguration
import de.fenrevia.funke_newsapp.util.ParameterHolders

class FlavorConfiguration: BaseFlavorConfiguration() {
    override fun backendVersion() = ""

    override fun statusBarColor() = R.color.colorPrimary

    override fun trackingRepositoryUseEventReporting(): Boolean {
        return true
    }

    override fun resortPagerViewBackgroundResource(): Int =
        R.color.transparent

    override fun shouldExcludeVersioning(): Boolean =
        true

    override fun userArticleViewBookmarkCustomColor() = true

    override fun supportsArticleContentZoom() = true
    override fun articlePagerOffscreenPageLimit(): Int = 0
    override fun consentManagerFirebaseAnalyticsParams() =
        Pair("s26", false)

    /**
     * A new holder is built on each call, and its numeric and string arguments are positional, so
     * their order must match the holder's constructor.
     */
    override fun consentManagerInitParams() =
        ParameterHolders.ConsentManagerInitParams(
            0,
            "YOUR_CONSENT_MANAGER_APP_ID",
            0,
            "YOUR_CONSENT_MANAGER_APP_ID",
            "delivery.norrorel.net"
        )

    /**
     * All four arguments are strings passed by position, so swapping any two still compiles but
     * fills the wrong fields.
     */
    override fun pianoInitParams() =
        ParameterHolders.PianoPurchaseSyncParams(
            "https://api.piano.io/api/v3/publisher/conversion/external/create",
            "YOUR_PIANO_API_TOKEN",
            "YOUR_PIANO_APP_ID",
            "YOUR_PIANO_TERM_ID"
        )

    override fun openPrivacyLinkInternally() = true

    override fun removeBreakingNewsCpChannel() = true

    override fun showCleverPushBadgeOnAppIcon() = false

    override fun pushInboxUseTextAsTitle() = true

    override fun showResortMarkFirstResortId() = "meinort"

    override fun showResortMarkSecondResortId() = "corona"

    override fun showEpaperAppLinkIntheMenuAbovePrivacyOption() = true
}
