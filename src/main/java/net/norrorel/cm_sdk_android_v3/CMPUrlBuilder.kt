/*
 * Builds the consent request URL from a CMPUrlParams value. build fills the base address, adds the
 * common query pairs, then lets the use case choose one helper that appends its own pairs to the
 * same list before it is joined. A consent string, when present, goes into the URL fragment with a
 * time-and-random token. The object keeps no state between calls.
 */
package net.norrorel.cm_sdk_android_v3

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal object CMPUrlBuilder {

    /**
     * String.format fills the domain first, then the id; the template already opens the query with
     * ?cdid=, so every further pair is joined with &.
     */
    private const val URL_V5 = "https://%s/delivery/appsdk/v3/?cdid=%s"

    fun build(params: CMPUrlParams): String {
        var baseUrl = String.format(URL_V5, params.domain, params.id)

        // Build query parameters from the parameter structure
        val queryParams = mutableListOf<Pair<String, String>>()

        // Common pairs always add cmpatt, cmpsdk, cmpplatform and cmpdarkmode, so the list is
        // never empty and the & appended after the base never dangles.
        appendCommonParams(queryParams, params)

        // Each use case picks at most one helper; unlisted cases end up with only the common
        // pairs.
        when (params.useCase) {
            UseCase.VERIFY_CONSENT_ON_INITIALIZE,
            UseCase.CHECK_CONSENT -> {
                appendCheckConsentParams(queryParams, params)
            }

            UseCase.OPEN_CONSENT -> {
                appendOpenConsentParams(queryParams, params)
            }

            UseCase.PERFORM_DRY_CHECK_CONSENT,
            UseCase.PERFORM_DRY_CHECK_WITH_CACHE -> {
                appendDryParams(queryParams)
            }

            UseCase.IMPORT_CONSENT -> {
                appendImportParams(queryParams)
            }

            UseCase.ENABLE_CONSENT_PURPOSES -> {
                appendEnablePurposesParams(queryParams, params)
            }

            UseCase.DISABLE_CONSENT_PURPOSES -> {
                appendDisablePurposesParams(queryParams, params)
            }

            UseCase.ENABLE_CONSENT_VENDORS -> {
                appendEnableVendorsParams(queryParams, params)
            }

            UseCase.DISABLE_CONSENT_VENDORS -> {
                appendDisableVendorsParams(queryParams, params)
            }

            UseCase.ACCEPT_ALL_CONSENT -> {
                appendAcceptParams(queryParams)
            }

            UseCase.REJECT_ALL_CONSENT -> {
                appendRejectParams(queryParams)
            }

            else -> {}
        }

        // Only values are URL-encoded and keys are written as they stand; an empty value comes out
        // as a bare key=, e.g. cmpdebug=.
        val queryString = queryParams.joinToString("&") { (key, value) ->
            "$key=${URLEncoder.encode(value, "UTF-8")}"
        }
        baseUrl += "&$queryString"

        // The consent string goes after # as a fragment, not into the query, and zt carries the
        // 18-character token from dateAndRandomNumberAsString.
        if (params.consent != null) {
            val random = dateAndRandomNumberAsString()
            baseUrl += "#cmpimport=" + URLEncoder.encode(params.consent, "UTF-8") + "&zt=" + random
        }
        return baseUrl
    }

    private fun appendCommonParams(queryParams: MutableList<Pair<String, String>>, params: CMPUrlParams) {
        params.appName?.let {
            // Spaces become hyphens before encoding, so My App is sent as My-App rather than the
            // My+App that URLEncoder would produce.
            val escapedName = it.replace(" ", "-")
            queryParams.add("appname" to escapedName)
        }
        params.language?.let {
            queryParams.add("cmplang" to it)
        }
        params.bundleID?.let {
            queryParams.add("appid" to it)
        }
        params.idfa?.let {
            queryParams.add("idfa" to it)
        }
        queryParams.add("cmpatt" to params.attStatus.toString())
        if (params.isDebugMode) {
            queryParams.add("cmpdebug" to "")
        }
        queryParams.add("cmpsdk" to params.sdkVersion)
        queryParams.add("cmpplatform" to params.platform)
        queryParams.add("cmpdarkmode" to if (params.darkMode) "1" else "0")
    }

    private fun appendCheckConsentParams(queryParams: MutableList<Pair<String, String>>, params: CMPUrlParams) {
        params.designId?.let {
            queryParams.add("usedesign" to it.toString())
        }
        if (params.jumpToSettingsPage) {
            queryParams.add("cmpscreencustom" to "")
        }
    }

    /**
     * Open consent reuses the check-consent pairs, then adds cmpscreen, plus tvsdk=1 on TV.
     */
    private fun appendOpenConsentParams(queryParams: MutableList<Pair<String, String>>, params: CMPUrlParams) {
        appendCheckConsentParams(queryParams, params)
        queryParams.add("cmpscreen" to "")
        if (params.isTV) {
            queryParams.add("tvsdk" to "1")
        }
    }

    private fun appendDryParams(queryParams: MutableList<Pair<String, String>>) {
        queryParams.add("cmpskipcookies" to "1")
    }

    private fun appendImportParams(queryParams: MutableList<Pair<String, String>>) {
        queryParams.add("cmpskipcookies" to "1")
    }

    /**
     * Purposes are joined with underscores, e.g. a, b, c gives a_b_c; unlike the vendor helpers,
     * the pair is added even for an empty list, giving cmpsetpurposes=.
     */
    private fun appendEnablePurposesParams(queryParams: MutableList<Pair<String, String>>, params: CMPUrlParams) {
        queryParams.add("cmpsetpurposes" to params.addPurposes.joinToString("_"))
        if (!params.updateVendors) {
            queryParams.add("cmpdontfixpurposes" to "")
        }
        queryParams.add("cmpautoaccept" to "1")
        queryParams.add("cmpscreen" to "")
    }

    /**
     * This differs from the enable helper only in sending cmpautoreject instead of
     * cmpautoaccept=1.
     */
    private fun appendDisablePurposesParams(queryParams: MutableList<Pair<String, String>>, params: CMPUrlParams) {
        queryParams.add("cmpsetpurposes" to params.addPurposes.joinToString("_"))
        if (!params.updateVendors) {
            queryParams.add("cmpdontfixpurposes" to "")
        }
        queryParams.add("cmpautoreject" to "")
        queryParams.add("cmpscreen" to "")
    }

    private fun appendEnableVendorsParams(queryParams: MutableList<Pair<String, String>>, params: CMPUrlParams) {
        // With no vendors nothing is added, not even cmpscreen, so only the common pairs are sent.
        if (params.addVendors.isNotEmpty()) {
            queryParams.add("cmpsetvendors" to params.addVendors.joinToString("_"))
            queryParams.add("cmpautoaccept" to "1")
            queryParams.add("cmpscreen" to "")
        }
    }

    private fun appendDisableVendorsParams(queryParams: MutableList<Pair<String, String>>, params: CMPUrlParams) {
        if (params.addVendors.isNotEmpty()) {
            queryParams.add("cmpsetvendors" to params.addVendors.joinToString("_"))
            queryParams.add("cmpautoreject" to "")
            queryParams.add("cmpscreen" to "")
        }
    }

    private fun appendAcceptParams(queryParams: MutableList<Pair<String, String>>) {
        queryParams.add("cmpautoaccept" to "1")
        queryParams.add("cmpscreen" to "")
    }

    private fun appendRejectParams(queryParams: MutableList<Pair<String, String>>) {
        queryParams.add("cmpautoreject" to "")
        queryParams.add("cmpscreen" to "")
    }

    /**
     * The token is a 14-digit day-month-year-hour-minute-second stamp in the default time zone,
     * followed by a zero-padded random number, e.g. a draw of 42 adds 0042, for 18 characters in
     * total.
     */
    private fun dateAndRandomNumberAsString(): String {
        val dateFormat = SimpleDateFormat("ddMMyyyyHHmmss", Locale.US)
        val currentDate = dateFormat.format(Date())

        val randomNumber = (0..9999).random()

        return "$currentDate${String.format("%04d", randomNumber)}"
    }

}
