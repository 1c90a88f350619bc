/*
 * Models an ID that JSON may give as either a string or an integer, with a string form always
 * available and an int form when one can be parsed; from() and FlexibleIdSerializer make the same
 * string-versus-int choice from a JsonElement.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull

@Serializable sealed class FlexibleId {
	@Serializable @SerialName("string") data class StringId(val value: String) : FlexibleId() {
		override val stringValue: String = value
		/**
		 * Null when the text isn't a valid Int: "42" gives 42, but "abc" or "9999999999" gives
		 * null.
		 */
		override val intValue: Int? = value.toIntOrNull()
	}

	@Serializable @SerialName("int") data class IntId(val value: Int) : FlexibleId() {
		override val stringValue: String = value.toString()
		override val intValue: Int = value
	}

	abstract val intValue: Int?
	abstract val stringValue: String

	companion object {
		fun from(value: JsonElement): FlexibleId = when {
			// Checked first, so a quoted "7" stays a StringId.
			value is JsonPrimitive && value.isString -> StringId(value.content)
			// Fractions, out-of-range numbers, booleans and JSON null fail here and throw.
			value is JsonPrimitive && value.intOrNull != null -> IntId(value.int)
			else -> throw SerializationException("Invalid ID format")
		}
	}
}
