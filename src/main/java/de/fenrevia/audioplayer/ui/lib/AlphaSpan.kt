/*
 * Fades a text range by scaling the paint's alpha at draw time.
 */
package de.fenrevia.audioplayer.ui.lib

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Draws its range with the text color's alpha scaled by alpha (0..1).
 */
class AlphaSpan(private val alpha: Float) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(tp: TextPaint) {
        // The result is truncated: 255 at 0.5 gives 127.
        tp.alpha = (tp.alpha * alpha).toInt()
    }
}
