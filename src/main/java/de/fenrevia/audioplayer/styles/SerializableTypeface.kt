package de.fenrevia.audioplayer.styles

import android.graphics.Typeface
import java.io.Serializable

/**
 * Carries a Typeface inside the serializable styles; the typeface itself is not serialized.
 */
class SerializableTypeface(@Transient val typeface: Typeface?) : Serializable
