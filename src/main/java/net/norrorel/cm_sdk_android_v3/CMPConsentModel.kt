package net.norrorel.cm_sdk_android_v3

import android.util.Log
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class CMPConsentModel(

    /** Base64-encoded CMP string. */
    @SerialName("cmpString") val cmpStringBase64Encoded: String? = null,

    /** Google additional consent string. */
    @SerialName("addtlConsent") val googleAdditionalConsent: String? = null,

    /** The consent string. */
    @SerialName("consentstring") val consentString: String? = null,

    /** Whether GDPR applies. */
    val gdprApplies: Boolean? = null,

    /** Google vendor consents, keyed by vendor id. */
    val googleVendorConsents: Map<String, Boolean>? = null,

    /** Whether the CMP information has global scope. */
    val hasGlobalScope: Boolean? = null,

    /** Publisher country code. */
    val publisherCC: String? = null,

    /** Regulation index. */
    val regulation: Int? = null,

    /** Regulation key. */
    val regulationKey: String? = null,

    /** Whether the TC string is TCF compliant. */
    @SerialName("tcfcompliant") val tcfCompliant : Boolean? = null,

    /** TCF version used in the TC string. */
    @SerialName("tcfversion") val tcfVersion: Int? = null,

    /** Last button event. */
    val lastButtonEvent: Int? = null,

    /** TCF CA version used in the TC string. */
    @SerialName("tcfcaversion") val tcfcaVersion: Int? = null,

    /** GPP versions used. */
    @SerialName("gppversions") val gppVersions: List<String>? = null,

    /** USP string. */
    @SerialName("uspstring") val uspString: String? = null,

    /** Vendor list, containing all vendors used by the CMP. */
    val vendorsList: List<Vendor>? = null,

    /** Purposes list, containing all purposes used by the CMP. */
    val purposesList: List<Purpose>? = null,

    /** Legitimate interest values of purposes. */
    val purposeLI: Map<String, Boolean>? = null,

    /** Legitimate interest values of vendors, keyed by vendor id. */
    val vendorLI: Map<String, Boolean>? = null,

    /** Vendor consents, keyed by vendor id. */
    val vendorConsents : Map<String, Boolean>? = null,

    /** Purpose consents, keyed by purpose id. */
    val purposeConsents: Map<String, Boolean>? = null,

    /** CMP metadata. */
    val metadata: List<CmpMetadata>? = null,

    /** Whether a user choice exists. */
    val userChoiceExists: Boolean? = null,

    /** Whether PUR mode is active. */
    val purModeActive: Boolean? = null,

    /** Whether the user is logged in in PUR mode. */
    val purModeLoggedIn: Boolean? = null,

    /** PUR mode logic value. */
    val purModeLogic : Int? = null,

    /** Whether a consent exists. */
    val consentExists : Boolean? = null,

    /** Consent Status of the tracking check categories */
    @Serializable(with = ConsentModeMapSerializer::class)
    @SerialName("consentmode") val consentMode: Map<ConsentType, ConsentModeStatus>? = null,

    /** GPP Data */
    val gppdata: GPPData? = null
) {

    /** Returns true if the purpose is enabled, otherwise it will return false */
    fun hasPurposeConsent(id: String): Boolean = getStatusForPurpose(id).toBoolean()

    /** Returns true if the vendor is enabled, otherwise it will return false */
    fun hasVendorConsent(id: String): Boolean = getStatusForVendor(id).toBoolean()

    /** Returns a status for the given purpose */
    internal fun getStatusForPurpose(id: String): ConsentStatus {
        // A null map means no choice was recorded, so CHOICE_DOESNT_EXIST is returned instead of
        // DENIED. The id is lowercased before lookup, so keys are matched only in lowercase; a
        // mixed-case key in the map never matches.
        val purposeConsents = purposeConsents ?: return ConsentStatus.CHOICE_DOESNT_EXIST
        // A missing key and a false value both give DENIED; only an explicit true gives GRANTED.
        return if (purposeConsents[id.lowercase()] == true) ConsentStatus.GRANTED else ConsentStatus.DENIED
    }

    /** Returns a status for the given vendor */
    internal fun getStatusForVendor(id: String): ConsentStatus {
        // Same rule as for purposes: a null vendor map gives CHOICE_DOESNT_EXIST, and lookups use
        // the lowercased id.
        val vendorConsents = vendorConsents ?: return ConsentStatus.CHOICE_DOESNT_EXIST
        return if (vendorConsents[id.lowercase()] == true) ConsentStatus.GRANTED else ConsentStatus.DENIED
    }

    /** Returns all purposes */
    fun getAllPurposesIDs(): List<String> = purposesList?.map { it.id.stringValue } ?: emptyList()

    /** Returns all enabled purposes */
    fun getEnabledPurposesIDs(): List<String> = purposeConsents?.filterValues { it }?.keys?.toList() ?: emptyList()

    /** Returns all disabled purposes */
    fun getDisabledPurposesIDs(): List<String> = getAllPurposesIDs().toSet().minus(getEnabledPurposesIDs().toSet()).toList()

    /** Returns all vendors */
    fun getAllVendorsIDs(): List<String> = vendorsList?.map { it.id.stringValue } ?: emptyList()

    /** Returns all enabled vendors */
    fun getEnabledVendorsIDs(): List<String> = vendorConsents?.filterValues { it }?.keys?.toList() ?: emptyList()

    /** Returns all disabled vendors */
    fun getDisabledVendorsIDs(): List<String> = getAllVendorsIDs().toSet().minus(getEnabledVendorsIDs().toSet()).toList()

    /** Returns true if a non-empty consent string exists */
    fun hasUserChoice(): Boolean = !this.consentString.isNullOrEmpty()

    /** Returns the base64-encoded CMP string, or an empty string if there is none */
    fun exportCMPInfo(): String =
        cmpStringBase64Encoded ?: ""

    // The enabled-ID lists take the keys of the consent maps whose value is true, while the
    // disabled lists are the IDs in the full list that are not enabled.
    companion object {
        /**
         * One shared Json instance serves both decoding and encoding, so its settings apply in
         * both directions.
         */
        private val json = Json {
            // Lets payloads carry fields this model does not declare without failing the decode.
            ignoreUnknownKeys = true
            isLenient = true
            // Writes null-valued properties too, so toJson always emits every field rather than
            // omitting defaults.
            encodeDefaults = true
        }

        /**
         * Only IDs present in vendorsList and purposesList get a status; IDs that appear only in
         * the consent maps are left out. Missing strings become empty strings.
         */
        fun CMPConsentModel.toUserConsentStatus(): UserConsentStatus =
            UserConsentStatus(
                hasUserChoice = if (hasUserChoice()) UserChoiceStatus.CHOICE_EXISTS else UserChoiceStatus.CHOICE_DOESNT_EXIST,
                vendors = getAllVendorsIDs().associateWith { id -> this.getStatusForVendor(id) },
                purposes = getAllPurposesIDs().associateWith { id -> this.getStatusForPurpose(id) },
                tcf = this.consentString ?: "",
                addtlConsent = this.googleAdditionalConsent ?: "",
                regulation = this.regulationKey ?: ""
            )

        /**
         * Any decode failure is logged and turned into null, so callers cannot tell malformed
         * input from a JSON null literal; both yield null.
         */
        fun fromJson(jsonString: String): CMPConsentModel? {
            return try {
                json.decodeFromString<CMPConsentModel?>(jsonString)
            } catch (e: Exception) {
                Log.e("CMPConsentModel", "Error parsing JSON: ${e.message}", e)
                null
            }
        }

        /**
         * On an encoding failure the error is logged and an empty string is returned, so callers
         * must treat "" as failure rather than valid JSON.
         */
        fun toJson(consentModel: CMPConsentModel): String {
            return try {
                json.encodeToString(consentModel)  // This converts a CMPConsentModel object back to a JSON string
            } catch (e: Exception) {
                Log.e("CMPConsentModel", "Error converting to JSON: ${e.message}", e)
                ""
            }
        }
    }

}
