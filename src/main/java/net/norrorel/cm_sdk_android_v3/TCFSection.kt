/*
 * Holds one TCF section as an immutable value that kotlinx.serialization reads and writes under
 * the PascalCase key given in each SerialName annotation.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding never fails on a missing key: absent keys become 0, an
 * empty string, false or an empty list. By default kotlinx.serialization also leaves properties
 * still equal to their defaults out of the encoded output. Equality compares the list properties
 * by content, so two sections with the same values are equal.
 */
@Serializable
data class TCFSection(
    @SerialName("Version")
    val version: Int = 0,
    @SerialName("ConsentLanguage")
    val consentLanguage: String = "",
    @SerialName("PublisherCC")
    val publisherCC: String = "",
    @SerialName("IsServiceSpecific")
    val isServiceSpecific: Boolean = false,
    @SerialName("VendorConsent")
    val vendorConsent: List<String> = listOf(),
    @SerialName("TcfPolicyVersion")
    val tcfPolicyVersion: Int = 0,
    @SerialName("CmpVersion")
    val cmpVersion: Int = 0,
    @SerialName("VendorLegitimateInterest")
    val vendorLegitimateInterest: List<String> = listOf(),
    @SerialName("CmpId")
    val cmpId: Int = 0,
    @SerialName("SpecialFeatureOptIns")
    val specialFeatureOptIns: List<String> = listOf(),
    @SerialName("LastUpdated")
    val lastUpdated: String = "",
    @SerialName("Created")
    val created: String = "",
    @SerialName("VendorListVersion")
    val vendorListVersion: Int = 0,
    @SerialName("PurposeOneTreatment")
    val purposeOneTreatment: Boolean = false,
    @SerialName("ConsentScreen")
    val consentScreen: Int = 0,
    @SerialName("PurposesLITransparency")
    val purposesLITransparency: List<String> = listOf(),
    @SerialName("PurposeConsent")
    val purposeConsent: List<String> = listOf(),
    @SerialName("UseNonStandardStacks")
    val useNonStandardStacks: Boolean = false
)
