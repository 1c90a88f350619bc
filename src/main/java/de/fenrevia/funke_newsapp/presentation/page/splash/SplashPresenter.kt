/*
 * Fetches remote configuration once when a view attaches and decides whether the splash screen
 * leads into onboarding or the main app. The repository call runs on the IO scheduler and maps the
 * result into a SplashViewModel. The view is then updated on the main scheduler. The fetched data
 * is kept in a field so that later attaches skip the fetch, and detach disposes any pending
 * subscription. A failed fetch takes the same decision path as a successful one.
 */
package de.fenrevia.funke_newsapp.presentation.page.splash

import android.util.Log

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.component.module.ThreadingModule
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository
import de.fenrevia.funke_newsapp.presentation.model.splash.SplashViewModel
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter
import de.fenrevia.funke_newsapp.presentation.page.appconfigreload.ConfigReloadPresenter
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class SplashPresenterKt(private val threadingModule: ThreadingModule,
                        private val firebaseRepository: FirebaseRepository,
                        private val sharedPreferencesModule: SharedPreferencesModule,
                        private val mainViewModel: MainViewModel?) : Presenter<SplashView> {

    private var view: SplashView? = null
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Assigned inside the map on the IO thread; once non-null, load returns early.
     */
    private var firebaseData: FirebaseDataHolder? = null

    override fun attach(view: SplashView) {
        this.view = view
        // A CompositeDisposable that was disposed in detach immediately disposes anything added to
        // it later, so a fresh one is needed before load subscribes.
        compositeDisposable = CompositeDisposable()
        load()
    }

    private fun load() {
        Log.e("SplashPresenter", "load called")
        if (firebaseData != null) {
            Log.e("SplashPresenter", "load - early return")
            return
        }

        view?.showProgress()

        compositeDisposable.add(
                firebaseRepository.fetchUpdates()
                        .map<SplashViewModel> {
                            firebaseData = it
                            // When the config is null, the elvis fallback gives zero duration and
                            // no sponsor image or link.
                            it.config?.let {
                                // The config value is in seconds and is converted to milliseconds;
                                // for example, 3 becomes 3000.
                                val splashDuration = it.splashDuration * 1000
                                Timber.d("splashDuration: %s", splashDuration)
                                SplashViewModel(splashDuration,
                                        it.splashSponsorImage,
                                        it.splashSponsorLink)
                            }
                                    ?: SplashViewModel(0, null, null)
                        }.subscribeOn(threadingModule.ioScheduler)
                        .observeOn(threadingModule.mainScheduler)
                        .subscribe(this::onSuccess, this::onError))
    }

    override fun detach() {
        compositeDisposable.dispose()
    }

    internal fun onSuccess(splashViewModel: SplashViewModel) {
        // True only when the stored edition id equals the not-found marker, meaning no edition has
        // been saved yet.
        val noNewsPaperSelectedYet = shouldShowOnboarding(sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID"))
        val onboardingSeen = sharedPreferencesModule.getBooleanSynchronously("ONBOARDING_SEEN", false)
        ConfigReloadPresenter().markConfigReloaded()
        // The main flow, including the force-update check, runs only if onboarding was seen and an
        // edition is stored; otherwise onboarding is drawn with the update flag false.
        if (onboardingSeen && !noNewsPaperSelectedYet) {
            App.getApplication().appMonitor.onAppStarted()
            view?.draw(false, ConfigurationManager.getInstance().checkIfShouldForceUpdate());
        } else {
            view?.draw(true, false);
            App.getApplication().appMonitor.onOnboardingStarted()
        }
    }

    /**
     * A null selection returns false, so it does not trigger onboarding by itself.
     */
    private fun shouldShowOnboarding(currentSelection: String?): Boolean {
        return currentSelection != null && "shared.preferences.keyNotFound" == currentSelection

    }

    internal fun onError(e: Throwable) {
        // Errors are logged and the view is drawn as if no splash config were present.
        Timber.e(e)
        onSuccess(SplashViewModel(0, null, null))
    }

    override fun onClick(clickable: Clickable) {

    }

    companion object {
        const val PARENT_BUNDLE_TITLE = "parent_bundle_title";
        const val PARENT_PAPER_SELECTION = "parent_paper_selection";
        const val PARENT_PAPER__SELECTION_ONBOARDING = "parent_paper_selection_onboarding";
    }
}
