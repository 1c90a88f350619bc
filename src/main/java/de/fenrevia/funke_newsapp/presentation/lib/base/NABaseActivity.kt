/*
 * Gives the app's activities resume-state tracking and helpers for fragment transactions on two
 * containers, main_fragment_container and full_screen_container. The add-style helpers use the
 * fragment's class name both as its tag and as its back-stack entry name, which is what
 * popToFragment later matches against. An optional back-stack listener moves, shows or hides the
 * audio player depending on the topmost fragment. Many helpers catch and log exceptions from
 * commits and pops instead of letting them crash the activity.
 */
package de.fenrevia.funke_newsapp.presentation.lib.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.consentmanager.LinkDialogFragment
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment
import timber.log.Timber

/**
 * Uses the same slide-bottom pair for enter/exit and pop enter/pop exit, then returns the
 * transaction so calls can chain.
 */
private fun FragmentTransaction.setAnimations(): FragmentTransaction {
    this.setCustomAnimations(
        R.anim.slide_in_bottom,  // Enter Animation
        R.anim.slide_out_bottom,  // Exit animation
        R.anim.slide_in_bottom,  // Pop enter
        R.anim.slide_out_bottom   // Pop exit
    )
    return this
}

open class NABaseActivity : AppCompatActivity() {

    /**
     * True only between onResume and onPause.
     */
    var isActivityResumed: Boolean = false

    override fun onResume() {
        super.onResume()
        isActivityResumed = true
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
    }

    /**
     * Does nothing until called. Each call adds one more listener, so it should be called once per
     * activity.
     */
    fun addBackStackChangeListener() {
        this.supportFragmentManager
            .addOnBackStackChangedListener {
                // The player moves upward only under MainFragment, and it is visible only under
                // MainFragment or SearchResultFragment. With SearchResultFragment on top, for
                // example, the player moves down but stays shown.
                getTopFragment()?.let { topFragment ->
                    if (topFragment is MainFragment) {
                        App.getComponent().audioPlayerUtil?.movePlayerViewUpward()
                    } else {
                        App.getComponent().audioPlayerUtil?.movePlayerViewDownward()
                    }
                    if (topFragment is MainFragment || topFragment is SearchResultFragment) {
                        App.getComponent().audioPlayerUtil?.showPlayerView()
                    } else {
                        App.getComponent().audioPlayerUtil?.hidePlayerView()
                    }
                }
            };
    }

    //Get top fragment if the stack is allready valid
    fun getTopFragment(): Fragment? {
        // Treats the last entry of the manager's fragment list as the top one, and returns null
        // when no fragment is attached.
        return if (supportFragmentManager.fragments.size < 1) {
            null
        } else supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1]
    }


    //Adding the desired fragment onto the stack
    fun openFragment(fragment: Fragment) {
        // commit() throws IllegalStateException once state is saved; here that is logged, and the
        // fragment is not shown.
        try {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.main_fragment_container, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun openFragmentBottomInBottomOut(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.trans_right_in, R.anim.trans_left_out, R.anim.trans_left_in, R.anim.trans_right_out)
            .add(R.id.main_fragment_container, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
    }

    fun openFragmentRightInLeftOut(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.trans_right_in, R.anim.trans_left_out, R.anim.trans_left_in, R.anim.trans_right_out)
            .add(R.id.main_fragment_container, fragment, fragment.javaClass.name)
            .addToBackStack(fragment.javaClass.name)
            .commit()
    }

    /**
     * commitAllowingStateLoss lets this run after onSaveInstanceState, at the cost that the
     * transaction may be lost if the activity is restored.
     */
    fun openFragmentBottomTopInBottomOut(fragment: Fragment) {
        try {
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.trans_right_in, R.anim.trans_left_out, R.anim.trans_left_in, R.anim.trans_right_out)
                .add(R.id.main_fragment_container, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun goBack() {
        try {
            // This pop is asynchronous; the immediate variant is tried only if scheduling it
            // throws.
            supportFragmentManager.popBackStack()
        } catch (e: Exception) {
            goBackImmediate()
        }
    }

    private fun goBackImmediate() {
        try {
            supportFragmentManager.popBackStackImmediate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Walks from the top entry downward, popping until an entry named name is on top; that entry
     * itself stays. For stack [A, B, C] and name "A", C and B are popped. If no entry matches,
     * every entry is popped.
     */
    fun popToFragment(name: String) {
        try {
            var i: Int = supportFragmentManager.backStackEntryCount
            while (i > 0) {
                val fragment: FragmentManager.BackStackEntry =
                    supportFragmentManager.getBackStackEntryAt(i - 1)
                if (fragment.name == name) {
                    break
                } else {
                    supportFragmentManager.popBackStackImmediate()
                }
                i--
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun openRessortPager() {
        val tag: String = RessortPagerFragment.TAG
        // replace without addToBackStack, so Back does not restore the previous content of the
        // main container.
        supportFragmentManager.beginTransaction().setAnimations()
            .replace(R.id.main_fragment_container, RessortPagerFragment(), tag)
            .commit()
    }

    /**
     * Adds the fragment to the full screen container, optionally with slide animations.
     *
     * @param fragment
     * @param includeAnimations
     */
    fun openFragmentFullScreen(fragment: Fragment, includeAnimations: Boolean = true) {
        try {
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            if (includeAnimations) {
                transaction.setAnimations()
            }
            // Goes into the full-screen container, separate from the main container that the other
            // helpers use, and is added to the back stack so Back removes it.
            transaction
                .add(R.id.full_screen_container, fragment, fragment.javaClass.name)
                .addToBackStack(fragment.javaClass.name)
                .commit()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun openMainFragment(tag: String) {
        // The caller chooses the tag; replacing without a back-stack entry makes MainFragment the
        // new root of the main container.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.main_fragment_container, MainFragment(), tag)
            .commit()
    }


    fun openLinkAsDialogFragment(url: String) {
        try {
            val dialog = LinkDialogFragment.newInstance(url)
            // Shown under the fixed tag "LinkDialogFragment"; failures from show(), such as after
            // state saving, are only printed.
            dialog.show(supportFragmentManager, "LinkDialogFragment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
