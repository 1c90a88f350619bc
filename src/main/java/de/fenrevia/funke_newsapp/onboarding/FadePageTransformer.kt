/*
 * Makes each ViewPager2 page's opacity 1 minus its distance from centre, so pages cross-fade. For
 * example, position 0.25 gives 0.75.
 */
package de.fenrevia.funke_newsapp.onboarding

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class FadePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        view.apply {
            // Setze die Transparenz abhängig von der Position
            alpha = (1 - Math.abs(position)).coerceIn(0f, 1f)
        }
    }
}
