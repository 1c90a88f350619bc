/*
 * Storage contract for the consent JSON and consent string that CMPManager reads back, plus
 * metadata lookup and a reset.
 */
package net.norrorel.cm_sdk_android_v3

interface CMPUserPreferencesService {
    fun saveConsentData(json: String, consentString: String)

    /**
     * The stored consent JSON and consent string, in that order; null where nothing is stored.
     */
    fun getConsentData(): Pair<String?, String?>

    fun getMetadataValue(key: String): Any?

    fun resetConsentManagementData()
}
