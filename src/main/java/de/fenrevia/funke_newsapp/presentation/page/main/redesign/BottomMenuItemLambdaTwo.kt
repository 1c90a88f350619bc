package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.fragment.app.Fragment

/**
 * Lambda from the BottomMainMenu Items to open a Fragment
 */
internal class BottomMenuItemLambdaTwo(val activity: MainActivityNew) :
    Function1<Fragment, Unit> {
    /**
     * Uses the same bottom-in, bottom-out transition as BottomMenuItemLambdaOne, not a different
     * one.
     */
    override fun invoke(p1: Fragment) {
        activity.openFragmentBottomInBottomOut(p1)
    }
}
