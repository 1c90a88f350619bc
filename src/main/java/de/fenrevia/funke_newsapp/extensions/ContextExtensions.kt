/*
 * Finds the Activity behind any Context and tells tablets from phones; the activity property only
 * delegates to getActivity.
 */
package de.fenrevia.funke_newsapp.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration

fun Context.getActivity(): Activity? {
    // Unwraps ContextWrapper layers through baseContext recursively until an Activity appears; a
    // context that is neither returns null.
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }
}

val Context.activity: Activity?
    @JvmName("activityOf") get() = getActivity()

fun Context.isTablet(): Boolean {
    return resources.configuration.smallestScreenWidthDp >= 600
}

fun Context.isTabletLandscape(): Boolean {
    return isTablet() && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
