/*
 * Serializable purpose entry pairing a name with an id that FlexibleIdSerializer decodes.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.Serializable

@Serializable
data class Purpose(
    @Serializable(with = FlexibleIdSerializer::class) val id: FlexibleId,
    val name: String
)
