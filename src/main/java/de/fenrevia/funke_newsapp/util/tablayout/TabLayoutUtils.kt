package de.fenrevia.funke_newsapp.util.tablayout

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object TabLayoutUtils {

	/**
	 * Recursively searches for a TextView in the given view hierarchy.
	 *
	 * @param tabView The root view of the tab layout to search in.
	 * @return The first TextView found, or null if none is found.
	 */
	fun findTextViewInTab(tabView: View): TextView? {
		// Depth-first search: at each level a direct TextView child wins before deeper descendants
		// of later siblings are searched.
		if (tabView is ViewGroup) {
			val childCount = tabView.childCount
			for (i in 0 until childCount) {
				val childAt = tabView.getChildAt(i)

				// Checked before ViewGroup, so a TextView subclass that is also a ViewGroup is
				// returned rather than descended into.
				if (childAt is TextView) {
					return childAt
				}

				if (childAt is ViewGroup) {
					val textView = findTextViewInTab(childAt)

					if (textView != null) {
						return textView
					}
				}
			}
		}

		// Also reached when the given view itself is a TextView but not a ViewGroup; only children
		// are inspected.
		return null
	}
}
