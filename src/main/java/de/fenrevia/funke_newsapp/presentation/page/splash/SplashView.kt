/*
 * Callbacks a splash screen implements for its presenter: showing progress, drawing either
 * onboarding or the main start with a force-update flag, and hooks for navigation, ads and errors.
 */
package de.fenrevia.funke_newsapp.presentation.page.splash

import androidx.fragment.app.FragmentActivity

import de.fenrevia.funke_newsapp.presentation.mvp.PresenterView

interface SplashView : PresenterView {
    fun openNextFragment(showOnboarding: Boolean, shouldShowUpdateApp: Boolean)
    fun draw(showOnboarding: Boolean, shouldShowUpdateApp: Boolean)
    fun getCurrentActivity(): FragmentActivity?
    fun openAd(adUrl: String)
    fun showProgress()
    fun hideProgress()
    fun showError(e: Throwable)
}
