package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.Serializable

/**
 * Nothing reads the GPP data yet; decoding accepts any object and keeps none of its fields.
 */
@Serializable
class GPPData
