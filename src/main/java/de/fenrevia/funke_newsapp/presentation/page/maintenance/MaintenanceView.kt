/*
 * This view holds one callback only, so a presenter typed on it can do nothing else to the screen.
 */
package de.fenrevia.funke_newsapp.presentation.page.maintenance

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView

interface MaintenanceView : PresenterView {

    /**
     * The maintenance window is over or was called off; the screen closes.
     */
    fun onMaintenanceViewGone()
}
