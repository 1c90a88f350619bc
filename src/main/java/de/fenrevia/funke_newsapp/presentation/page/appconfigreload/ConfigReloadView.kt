/*
 * This is the only callback on the view, so a presenter typed on it can call restartApp and
 * nothing else.
 */
package de.fenrevia.funke_newsapp.presentation.page.appconfigreload

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView

interface ConfigReloadView : PresenterView {

    /**
     * The config is due for a reload; the app restarts to load it.
     */
    fun restartApp()
}
