package de.fenrevia.funke_newsapp.presentation.page.maintenance

/**
 * A command sent to the app by push, as MaintenancePresenter.createConfig reads it.
 */
interface IRemoteCommand
