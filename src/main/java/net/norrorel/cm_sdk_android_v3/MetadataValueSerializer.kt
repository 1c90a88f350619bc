package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.double

/**
 * Serializer to handle metadata values that can be strings, integers, or other types.
 */
object MetadataValueSerializer : JsonTransformingSerializer<MetadataValue>(MetadataValue.serializer()) {
    /**
     * Wraps a bare JSON value into the object shape {"type", "value"} that MetadataValue's
     * polymorphic serializer expects.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement {
        try {
            return JsonObject(
                mapOf(
                "type" to JsonPrimitive(
                    when {
                        // Quoted numbers such as "7" keep the "string" type and are not converted.
                        element is JsonPrimitive && element.isString -> "string"
                        // Both whole and fractional numbers map to "int", since the value is
                        // truncated below.
                        element is JsonPrimitive && (element.intOrNull != null || element.doubleOrNull != null) -> "int"
                        element is JsonNull -> "string"
                        else -> "string" // Default to string for anything else
                    }
                ),
                "value" to when {
                    // Handle numbers
                    element is JsonPrimitive && !element.isString && element.doubleOrNull != null -> {
                        // Any number, including a fraction like 2.7, is written as the int 2,
                        // matching the "int" type chosen above.
                        JsonPrimitive(element.double.toInt())
                    }
                    // Handle null values
                    element is JsonNull -> JsonPrimitive("")
                    // Write other primitives, such as booleans, as their string content
                    element is JsonPrimitive -> JsonPrimitive(element.content)
                    // Keep other values as is
                    else -> element
                }
            ))
        } catch (e: Exception) {
            // Fallback to a safe default value if transformation fails
            return JsonObject(
                mapOf(
                    "type" to JsonPrimitive("string"),
                    "value" to JsonPrimitive("")
                )
            )
        }
    }
}
