/*
 * Shows snackbars with white text and a background taken from the remote style. The background is
 * the toast color when the flavor configuration enables a custom bookmark color, otherwise the
 * menu icon color. One overload shows arbitrary text anchored to the main container for a
 * caller-chosen duration and returns the snackbar. The other shows the configured bookmark added
 * or removed message, or an error message, and returns nothing. Text is wrapped in an HTML font
 * tag and rendered by HtmlCompat, so markup inside it is interpreted.
 */
package de.fenrevia.funke_newsapp.util

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import timber.log.Timber

class SnackbarHelper {
    companion object {
        /**
         * hideAfter replaces the LENGTH_SHORT given to make, so it may be a Snackbar length
         * constant or milliseconds. Nothing is caught here, so an unparsable style color makes
         * Color.parseColor throw to the caller.
         */
        fun showMessage(view: View, text: String, hideAfter: Int): Snackbar {
            val firebaseDataHolder = App.firebaseDataHolder
            val style = firebaseDataHolder.style
            val color = "#ffffff"
            var snackbar = Snackbar.make(view, HtmlCompat.fromHtml("<font color=\"${color}\">$text</font>", 0), Snackbar.LENGTH_SHORT)
            snackbar.view.setBackgroundColor(
                Color.parseColor(
                if (FlavorConfigurator.configuration()
                        .userArticleViewBookmarkCustomColor()) style.toast.backgroundColor else style.menu.iconColor
                ))
            snackbar.setAnchorView(view.findViewById<View>(R.id.main_container))
            snackbar.duration = hideAfter
            snackbar.show()
            return snackbar
        }

        /**
         * Returns without showing anything when bookmark settings exist but are disabled, checked
         * before the null-view test. When settings are missing the text is "". A given
         * errorMessage overrides the added or removed title.
         */
        fun showMessage(view: View?, bookmarked: Boolean, errorMessage: String? = null, bookmarkFromTeaser: Boolean = false) {
            try {
                val firebaseDataHolder = App.firebaseDataHolder
                val snackbarText = firebaseDataHolder.config.bookmarkSettings?.let {
                    if(!it.enabled) return
                    errorMessage ?: if (bookmarked) it.bookmarkAddedTitle else it.bookmarkRemovedTitle
                } ?: ""
                if (view == null) return
                val style = firebaseDataHolder.style
                var snackbar = Snackbar.make(
                    view,
                    HtmlCompat.fromHtml("<font color=\"#ffffff\">$snackbarText</font>", 0),
                    Snackbar.LENGTH_SHORT
                )
                snackbar.view.setBackgroundColor(
                    Color.parseColor(
                        if (FlavorConfigurator.configuration()
                                .userArticleViewBookmarkCustomColor()
                        ) style.toast.backgroundColor else style.menu.iconColor
                    )
                )
                // Declared non-null, so a view without a bottom_navigation descendant throws here;
                // the exception is only logged and no snackbar appears.
                val bottomNav: BottomNavigationView = view.findViewById(R.id.bottom_navigation)
                // Teaser bookmarks anchor above a visible bottom bar. Otherwise the snackbar is
                // lifted by the system-bar bottom inset, e.g. a 48px navigation bar gives a 48px
                // bottom margin.
                if (bookmarkFromTeaser && bottomNav.visibility == View.VISIBLE) {
                    snackbar.setAnchorView(bottomNav)
                } else {
                    ViewCompat.getRootWindowInsets(view)?.let {
                        val bottomInset = it.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                        val layoutParams =
                            snackbar.view.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.bottomMargin = bottomInset
                        snackbar.view.layoutParams = layoutParams
                    }
                }
                // A fixed 3000 ms overrides the LENGTH_SHORT passed to make.
                snackbar.duration = 3000
                snackbar.show()
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
    }
}
