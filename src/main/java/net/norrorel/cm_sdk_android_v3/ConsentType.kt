/*
 * Serializable consent categories whose JSON names are the lowercase snake_case strings set by
 * SerialName, not the constant names.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ConsentType {
    @SerialName("analytics_storage")
    ANALYTICS_STORAGE,

    @SerialName("ad_storage")
    AD_STORAGE,

    @SerialName("ad_user_data")
    AD_USER_DATA,

    @SerialName("ad_personalization")
    AD_PERSONALIZATION
}
