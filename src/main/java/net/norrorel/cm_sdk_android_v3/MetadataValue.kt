/*
 * Represents a metadata value as either text or an integer, and each variant gives both a string
 * form and an optional integer form, so callers can read either one without checking which variant
 * they hold. The companion's from maps any JSON element onto a variant. The SerialName tags
 * identify the variant when the sealed class is serialized polymorphically.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull

@Serializable
sealed class MetadataValue {
    abstract val stringValue: String

    abstract val intValue: Int?

    @SerialName("string")
    @Serializable
    data class StringValue(val value: String) : MetadataValue() {
        override val stringValue: String = value

        // Parses the text, so "42" gives 42, while "4.2" or "abc" give null.
        override val intValue: Int? = value.toIntOrNull()
    }

    @SerialName("int")
    @Serializable
    data class IntValue(val value: Int) : MetadataValue() {
        override val stringValue: String = value.toString()

        override val intValue: Int = value
    }

    companion object {
        /**
         * Converts a JSON element into a metadata value; fractional numbers are truncated to ints,
         * booleans become strings and null becomes an empty string.
         */
        fun from(value: JsonElement): MetadataValue {
            try {
                return when {
                    // Checked first so that a quoted number such as "42" stays a string variant
                    // and does not become an int.
                    value is JsonPrimitive && value.isString -> StringValue(value.content)
                    value is JsonPrimitive && value.intOrNull != null -> IntValue(value.int)
                    // Reached only by numbers that do not fit an int. toInt truncates toward zero
                    // and clamps, so 3.7 becomes 3 and 3000000000 becomes Int.MAX_VALUE.
                    value is JsonPrimitive && value.doubleOrNull != null -> IntValue(value.double.toInt())
                    value is JsonPrimitive && value.booleanOrNull != null -> StringValue(value.boolean.toString())
                    value is JsonNull -> StringValue("")
                    else -> StringValue(value.toString())
                }
            } catch (e: Exception) {
                // Fallback to empty string in case of any error
                return StringValue("")
            }
        }
    }
}
