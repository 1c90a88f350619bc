/*
 * Both methods share one two-entry state table. The checked entry takes the parsed colour, and the
 * fallback entry takes a fixed white for the thumb or light grey for the track. A list passed in
 * is applied unchanged, so a new colour string has no effect until null is passed.
 */
package de.fenrevia.funke_newsapp.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Tints a switch in the configured selection colour. A state list that was built before is passed
 * in and reused; a null one is built from the colour.
 */
public class SwitchCompatUtils {

    /**
     * Checked comes first because a state list takes the first matching entry, and the empty set
     * matches every state.
     */
    private static final int[][] STATES = new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[]{}
    };

    private static final int TRACK_ALPHA = 0x80;

    public static ColorStateList setToggleThumbColorStateList(ColorStateList thumbStates, SwitchCompat toggle, String color) {
        if (thumbStates == null) {
            thumbStates = new ColorStateList(STATES, new int[]{LayoutUtils.parseColor(color), Color.WHITE});
        }
        toggle.setThumbTintList(thumbStates);
        return thumbStates;
    }

    public static ColorStateList setToggleTrackColorStateList(ColorStateList trackStates, SwitchCompat toggle, String color) {
        if (trackStates == null) {
            // Only the alpha byte is replaced, e.g. 0xFF336699 becomes 0x80336699, about half
            // opaque.
            int checkedColor = ColorUtils.setAlphaComponent(LayoutUtils.parseColor(color), TRACK_ALPHA);
            trackStates = new ColorStateList(STATES, new int[]{checkedColor, Color.LTGRAY});
        }
        toggle.setTrackTintList(trackStates);
        return trackStates;
    }
}
