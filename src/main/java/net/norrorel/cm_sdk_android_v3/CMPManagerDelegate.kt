/*
 * Receives CMPManager's reports on consent, the layer showing and closing, and errors; consent
 * maps carry no null values.
 */
package net.norrorel.cm_sdk_android_v3

interface CMPManagerDelegate {
    fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>)

    fun didShowConsentLayer()

    fun didCloseConsentLayer()

    fun didReceiveError(error: String)
}
