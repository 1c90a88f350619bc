/*
 * A vendor entry identified by a FlexibleId, decoded through FlexibleIdSerializer.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.Serializable

@Serializable
data class Vendor(
    @Serializable(with = FlexibleIdSerializer::class) val id: FlexibleId
)
