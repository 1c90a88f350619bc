/*
 * Inflates the main layout and, in onViewCreated, places the ressort pager into the container
 * under its tag. toggleDrawer only sends a collapse event and changes nothing in this fragment.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.BottomSheetStates
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEventListener
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment

/**
 * Main screen holding the section pager, which callers look up in its child fragments by
 * RessortPagerFragment.TAG.
 */
class MainFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager restores the pager under the same tag.
        // Adding a pager only when none is found keeps the restored one and its state instead of
        // replacing it with a fresh one.
        if (childFragmentManager.findFragmentByTag(RessortPagerFragment.TAG) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.main_container, RessortPagerFragment(), RessortPagerFragment.TAG)
                .commit()
        }
    }

    /**
     * The menu that the drawer held is the main bottom sheet, so closing the drawer folds it.
     */
    fun toggleDrawer() {
        // Dispatched through the shared MainEventListener; whoever listens there performs the
        // collapse.
        MainEventListener.dispatch(MainEvent.BottomSheetChange(BottomSheetStates.NORMAL_COLLAPSED))
    }
}
