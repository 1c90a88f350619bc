package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import androidx.fragment.app.Fragment

/**
 * Lambda from the BottomMainMenu Items to open a Fragment bottom in bottom out
 */
internal class BottomMenuItemLambdaOne(val activity: MainActivityNew) :
    Function1<Fragment, Unit> {
    /**
     * Forwards the tapped menu item's fragment to the activity's bottom-in, bottom-out transition.
     */
    override fun invoke(p1: Fragment) {
        activity.openFragmentBottomInBottomOut(p1)
    }
}
