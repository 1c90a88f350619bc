/*
 * Bundles what the configuration screen renders: its cells, optional selection and button styles,
 * an optional multiple-choice label with its enabled flag and an optional title; as a data class
 * it compares by value.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleButtons
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel

data class ConfigurationRessortViewModel(
        val cells: List<ConfigurationRecyclerModel>,
        val styleSelectionView: FirebaseStyleSelectionView?,
        val styleButtons: FirebaseStyleButtons?,
        val multipleChoiceText: String?,
        val isMultipleChoiceEnabled: Boolean,
        val mainScreenTitle: String?)
