/*
 * Treats a device as small when its screen width is at most 400 dp.
 */
package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.App

object DeviceUtils {

    fun isSmallDevice(): Boolean {
        val displayMetrics = App.instance.applicationContext.resources.displayMetrics
        // For example, 1080 px at density 3.0 gives 360 dp, which counts as small.
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        return dpWidth <= 400f
    }
}
