/*
 * Shows each alert message emitted by the main view model as a top alert, suspending while
 * collecting.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.extensions.showTopAlert
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MainActivity.observeShowAlertMessage() {
    mainViewModel.showAlertMessage.collectLatest {
        showTopAlert(it)
    }
}
