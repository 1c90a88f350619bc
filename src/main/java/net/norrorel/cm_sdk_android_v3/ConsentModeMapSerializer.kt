/*
 * Decodes a JSON object of consent-type keys and status strings into a map from ConsentType to
 * ConsentModeStatus. Only a JSON decoder is accepted, and the element must be an object, or a
 * SerializationException is thrown; keys that match no type and values that cannot be read are
 * dropped instead of failing the whole map.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object ConsentModeMapSerializer : KSerializer<Map<ConsentType, ConsentModeStatus>> {

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ConsentModeMap")

    override fun deserialize(decoder: Decoder): Map<ConsentType, ConsentModeStatus> {
        return when (decoder) {
            is JsonDecoder -> {
                val jsonElement = decoder.decodeJsonElement()
                val jsonObject = jsonElement as? JsonObject
                    ?: throw SerializationException("Expected JSON object")

                jsonObject.entries.mapNotNull { (key, jsonElement) ->
                    try {
                        // Match enum names case-insensitively, with or without underscores
                        val consentType = ConsentType.entries.find {
                            // A key matches a constant either directly, ignoring case, or after
                            // underscores are removed from both sides; for example "adStorage"
                            // becomes "adstorage" and matches AD_STORAGE.
                            it.name.equals(key, ignoreCase = true) ||
                                    it.name.replace("_", "")
                                        .equals(key.replace("_", ""), ignoreCase = true)
                        } ?: return@mapNotNull null

                        // Only the text "granted", in any case, yields GRANTED; every other
                        // primitive value, such as "denied" or "yes", maps to DENIED.
                        val consentStatus =
                            jsonElement.jsonPrimitive.content.lowercase() == "granted"

                        consentType to if (consentStatus) ConsentModeStatus.GRANTED else ConsentModeStatus.DENIED
                    } catch (e: Exception) {
                        // A value that is not a JSON primitive makes jsonPrimitive throw, so that
                        // entry is dropped here.
                        null
                    }
                }.toMap()
            }

            else -> throw SerializationException("ConsentModeMapSerializer can only be used with JSON")
        }
    }

    override fun serialize(encoder: Encoder, value: Map<ConsentType, ConsentModeStatus>) {
        throw NotImplementedError("Serializing ConsentMode map is not implemented")
    }
}
