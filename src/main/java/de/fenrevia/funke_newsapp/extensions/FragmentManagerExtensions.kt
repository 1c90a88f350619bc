/*
 * Shows, adds and removes fragments on a FragmentManager, and counts fragments that are flagged as
 * non-main through their arguments. Commits either tolerate state loss or run synchronously, and
 * the removal helpers log failures instead of throwing them.
 */
package de.fenrevia.funke_newsapp.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.main.BottomSheetFragment
import de.fenrevia.funke_newsapp.onboarding.OnboardingFragment
import de.fenrevia.funke_newsapp.onboarding.update.UpdateOnboardingFragment

import timber.log.Timber

fun FragmentManager.stackMainFragment(fragment: Fragment, id: String) {
    val transaction = beginTransaction()
    // If a fragment is already registered under this tag, it is shown again rather than added a
    // second time, and no back-stack entry is created.
    if (findFragmentByTag(id) != null) {
        transaction
            .show(fragment)
            .setCustomAnimations(
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom,
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom
            )
            .commitAllowingStateLoss()
    } else {
        // New fragments go into main_fragment_container under the tag id, and the back-stack entry
        // reuses that id as its name.
        transaction

            .add(R.id.main_fragment_container, fragment, id)

            .setCustomAnimations(
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom,
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom
            )
            .addToBackStack(id)
            .commitAllowingStateLoss()
    }
}


fun FragmentManager.removeBottomSheetFragment(tag: String? = null) {
    try {
        // With a null tag, every BottomSheetFragment is removed. commitNow runs each removal at
        // once. An exception, such as one thrown after state has been saved, is logged and stops
        // the remaining removals.
        fragments.forEach { fragment ->
            if (fragment is BottomSheetFragment && (tag == null || fragment.tag == tag)) {
                beginTransaction()
                    .remove(fragment)
                    .commitNow()
            }
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}

fun FragmentManager.removeOnboardingFragment() {
    try {
        // Same pattern without a tag filter, so every OnboardingFragment instance is removed.
        fragments.forEach { fragment ->
            if (fragment is OnboardingFragment) {
                beginTransaction()
                    .remove(fragment)
                    .commitNow()
            }
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}

fun FragmentManager.removeUpdateOnboardingFragment() {
    try {
        fragments.forEach { fragment ->
            if (fragment is UpdateOnboardingFragment) {
                beginTransaction()
                    .remove(fragment)
                    .commitNow()
            }
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * A fragment with no arguments counts as main; one with arguments counts unless its
 * "isMainFragment" is true, so a missing key reads as false and is counted.
 */
fun FragmentManager.getSecondaryFragmentCount(): Int {
    // Example: one fragment with no arguments, one with isMainFragment=true and one with other
    // arguments only gives a count of 1.
    return fragments.count { fragment ->
        val isMainFragment = fragment.arguments?.getBoolean("isMainFragment") ?: true
        !isMainFragment // Zählt nur Fragmente mit Argumenten, die nicht Haupt-Fragmente sind
    }
}
