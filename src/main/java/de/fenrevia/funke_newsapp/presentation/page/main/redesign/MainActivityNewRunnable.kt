/*
 * Wraps a MainActivityNew as a Runnable whose run calls its onRunnable.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

internal class MainActivityNewRunnable(
    private val activity: MainActivityNew
) : Runnable {

    override fun run() {
        activity.onRunnable()
    }
}
