/*
 * Contract the ressort pager screen fulfils for its presenter. It takes the built ressort list,
 * shows the rating dialog or maintenance screen, and exposes the pager's current item.
 * Implementations must also be a LifecycleOwner.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager

import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel
import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager

interface RessortPagerView : PresenterView {
    fun maybeShowRatingDialog(appRatingConfig: ConfigurationManager.AppRatingConfig)
    val viewPagersCurrentItem: String?
    fun drawAdapter(ressortItemViewModelList: List<RessortItemViewModel?>)
    fun maybeActivateFragment(position: Int)
    fun showMaintenance()
}
