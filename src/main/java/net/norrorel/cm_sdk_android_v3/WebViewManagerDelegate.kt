/*
 * What WebViewManager calls back into: consent and open messages, errors, and the optional link
 * callback it consults.
 */
package net.norrorel.cm_sdk_android_v3

interface WebViewManagerDelegate {
    val onClickLinkCallback: OnClickLinkCallback?

    fun didReceiveConsentMessage(consent: String, jsonObject: Map<String, Any?>)

    fun didReceiveOpenMessage()

    fun didReceiveError(error: String)
}
