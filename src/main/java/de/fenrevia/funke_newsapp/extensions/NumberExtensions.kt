package de.fenrevia.funke_newsapp.extensions

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

// Extension property to convert Dp to pixels
val Int.dpToPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

// Extension property to convert pixels to Dp
val Int.pxToDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

// Extension property to convert pixels to Dp for Float values
val Float.pxToDp: Float
    get() = this / Resources.getSystem().displayMetrics.density

/**
 * Uses this context's display metrics, while the properties use system metrics; truncation makes
 * 1.5 px become 1.
 */
fun Int.dpToPx(context: Context): Int =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        context.resources.displayMetrics
    ).toInt()

// Extension property to convert Dp to pixels for Float values
val Float.dpToPx: Float
    get() = this * Resources.getSystem().displayMetrics.density
