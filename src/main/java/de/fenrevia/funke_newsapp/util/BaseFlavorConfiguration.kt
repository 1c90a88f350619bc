/*
 * Holds the defaults for per-flavor settings: consent and push setup, status bar styling, resort
 * and article layout switches, share and deep-link handling, screen-specific styling flags and
 * tracking options. A flavor subclass overrides only what differs, and callers obtain the active
 * instance through FlavorConfigurator. Most styling switches default to false, so a flavor opts in
 * to custom looks.
 */
package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.R

abstract class BaseFlavorConfiguration {
    open fun useConsentManager() = true
    /**
     * A null here means the flavor supplies no consent-manager init parameters.
     */
    open fun consentManagerInitParams(): ParameterHolders.ConsentManagerInitParams? = null
    /**
     * The policy value is passed through unchanged to CleverPush consent handling.
     */
    open fun cleverPushConsentPolicy(): Int = 1
    open fun consentManagerFirebaseAnalyticsParams(): Pair<String, Boolean>? = null
    open fun pianoInitParams(): ParameterHolders.PianoPurchaseSyncParams? = null

    open val privacyUrl: String? = null
    open val imprintUrl: String? = null

    open fun useLightStatusBar() = true
    open fun statusBarColor() = R.color.colorPrimary

    open fun showResortMarkOnTwoResorts() = true
    /**
     * The two resort ID defaults are empty, so no resort is singled out unless a flavor sets them.
     */
    open fun showResortMarkFirstResortId() = ""
    open fun showResortMarkSecondResortId() = ""
    open fun resortBlockCenterTextHorizontally() = false
    open fun resortBlockFirstItemIsWelcomeArticle() = false
    open fun resortPagerViewBackgroundResource(): Int = R.color.white
    open fun ressortPageBackButtonTintWhite() = false
    open fun addCiQueryParamToArticleUrl() = false
    /**
     * The article pager keeps two pages on each side of the current one unless overridden.
     */
    open fun articlePagerOffscreenPageLimit() = 2
    open fun sendUrlRequestAsReferer() = false
    /**
     * An empty array means no paths are stripped from shared URLs.
     */
    open fun shareUrlPathsToRemove(): Array<String> = emptyArray()

    open fun allowSortingWithinResortBlocks() = false

    open fun testPhaseBackButtonTintWhite() = false

    /**
     * Flavors that handle deep links must override this scheme.
     */
    open fun deeplinkSchema(): String = "not_implemented"
    open fun shouldHandleDeepLinkForMyCard(): Boolean = false

    open fun backendVersion(): String = ""

    open fun shouldShowDataScreenDuringOnboarding(): Boolean = false

    open fun removeBreakingNewsCpChannel() = false

    open fun bookmarksScreenUseWhiteBackButton() = false

    /**
     * Returns the user and password that HeaderHelper encodes into the Basic Authorization header
     * of every request built from getCommonHeaders.
     */
    open fun basicAuthCredentials(): Pair<String, String> {
        return Pair("api", "YOUR_BASIC_AUTH_PASSWORD")
    }

    open fun urlReferer(): String = ""

    open fun openPrivacyLinkInternally() = false

    open fun escapeGermanUnsupportedLettersInTopicString() = false

    open fun configurationResortUseCustomStyleForConfirmAndCancel() = false
    open fun configurationResortUseCustomBackButton() = false
    open fun configurationResortUserAllCapsTitle() = false

    open fun articleFontManageUseCustomSaveButton() = false
    open fun articleFontManageUseCustomCloseButton() = false
    open fun articleFontManageUseRoundedCornersForOptionSelection() = false

    open fun userArticleViewBookmarkCustomColor() = false

    open fun notificationFragmentCustomizeBackground() = false

    open fun trackingScreenUseDefaultTitleStyle() = false
    open fun trackingScreenSaveButtonRoundCorners() = false

    open fun searchResultScreenCustomizeTitle() = false

    open fun loginScreenCustomInputStyleDrawables(): Pair<Int, Int>? = null
    open fun loginScreenUseAllCaps() = false

    open fun purchaseScreenUseAllCaps() = false

    open fun trackingRepositoryUseEventReporting() = false

    open fun resortScreenNavBarTitleUseBigText() = false

    open fun pushInboxUseTextAsTitle() = false

    open fun noConnectionScreenUseCustomStyle() = false

    open fun menuAccountUseLargeFont() = false

    /**
     * A null size means the splash logo keeps its default dimensions.
     */
    open fun splashScreenCustomLogoSize(): Pair<Int, Int>? = null

    open fun trackWebViewErrors() = false

    open fun shouldExcludeVersioning() = false

    open fun showEpaperAppLinkIntheMenuAbovePrivacyOption() = false

    open fun showCleverPushBadgeOnAppIcon() = true

    open fun supportsArticleContentZoom() = true
}
