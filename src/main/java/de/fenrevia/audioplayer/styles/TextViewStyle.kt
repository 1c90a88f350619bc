/*
 * Bundles a nullable text color, serializable typeface and font size for styling text.
 */
package de.fenrevia.audioplayer.styles

data class TextViewStyle(
    val textViewTextColor: Int?,
    val textViewFont: SerializableTypeface?,
    val textViewFontSize: Float?,
)
