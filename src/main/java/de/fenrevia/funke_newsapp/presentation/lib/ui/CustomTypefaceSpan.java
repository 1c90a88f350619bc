/*
 * Text span that draws and measures its text with a fixed typeface and letter spacing, faking bold
 * or italic when the paint's previous typeface had a style the new one lacks.
 */
package de.fenrevia.funke_newsapp.presentation.lib.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;
    private final float spacing;

    public CustomTypefaceSpan(String family, Typeface type, float spacing) {
        super(family);
        newType = type;
        this.spacing = spacing;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType, spacing);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType, spacing);
    }

    private void applyCustomTypeFace(Paint paint, Typeface tf, float spacing) {
        Typeface oldTf = paint.getTypeface();
        int oldStyle = oldTf == null ? 0 : oldTf.getStyle();
        // Style bits set on the old typeface but missing from the new one; e.g. an old BOLD_ITALIC
        // over a plain face yields both bits, so both get simulated.
        int fake = oldStyle & (~tf.getStyle());
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // simulate italic by skewing the text
            paint.setTextSkewX(-0.25f);
        }
        paint.setLetterSpacing(spacing);
        paint.setTypeface(tf);
    }
}
