/*
 * Fun interface that takes one View, so callers can pass a lambda.
 */
package de.fenrevia.funke_newsapp.flavor

import android.view.View

fun interface OnConsentFinishedCallback {
    fun run(view: View)
}
