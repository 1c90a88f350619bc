/*
 * Decodes a bare JSON string or integer into FlexibleId by rewriting it into the object shape the
 * sealed-class serializer reads; encoding is not overridden, so it writes that object shape.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.intOrNull

object FlexibleIdSerializer : JsonTransformingSerializer<FlexibleId>(FlexibleId.serializer()) {
	// Wraps a bare string or int into the typed object the sealed-class serializer expects
	override fun transformDeserialize(element: JsonElement): JsonElement {
		val signature = when {
			element is JsonPrimitive && element.isString -> "string"
			element is JsonPrimitive && element.intOrNull != null -> "int"
			else -> throw SerializationException("Invalid ID format")
		}
		// The "type" values match the subclasses' serial names, e.g. 7 becomes
		// {"type":"int","value":7}.
		return JsonObject(mapOf(
			"type" to JsonPrimitive(signature),
			"value" to element
		))
	}
}
