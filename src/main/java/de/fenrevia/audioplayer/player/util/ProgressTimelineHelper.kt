/*
 * Formats a signed count of seconds as minutes and seconds, and adds an hours field only from one
 * hour up.
 */
package de.fenrevia.audioplayer.player.util

import java.util.Locale

object ProgressTimelineHelper {

    /**
     * 75 gives "01:15", 3725 gives "1:02:05"; a negative value keeps its sign, -5 gives "-00:05".
     */
    fun formatTimeFromSeconds(seconds: Int): String {
        val sign = if (seconds < 0) "-" else ""
        val total = Math.abs(seconds)
        val hours = total / 3600
        // Minutes come from what is left after whole hours: 3725 % 3600 is 125, and 125 / 60 is 2.
        val minutes = total % 3600 / 60
        val secs = total % 60
        return if (hours > 0) {
            String.format(Locale.ROOT, "%s%d:%02d:%02d", sign, hours, minutes, secs)
        } else {
            String.format(Locale.ROOT, "%s%02d:%02d", sign, minutes, secs)
        }
    }
}
