package de.fenrevia.funke_newsapp.presentation.page.maintenance

/**
 * The push command "reloadFirebaseConfig".
 */
class ReloadFirebaseConfig : IRemoteCommand
