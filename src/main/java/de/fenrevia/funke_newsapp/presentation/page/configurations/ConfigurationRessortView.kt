/*
 * Contract a presenter calls to drive the ressort configuration screen: render a
 * ConfigurationRessortViewModel with a selected position, close in several variants, react to a
 * clicked cell, show user ressort selection data and resume onboarding.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.UserRessortSelectionData
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel

interface ConfigurationRessortView : PresenterView {

    fun draw(viewModel: ConfigurationRessortViewModel, selectedPosition: Int)

    fun closeAndResume()

    fun close()

    fun closeAndMaybeRefreshWebview(parentId: String?)

    fun clickedModel(viewModel: ConfigurationRecyclerModel)

    fun drawMainViewModel(data: UserRessortSelectionData)

    fun resumeOnboarding()
}
