/*
 * Drives the ressort pager from the shared main view model. On attach it records a tracking event
 * and starts observing. A background coroutine collects the structure flow and turns the first
 * tab's top menu into web ressort items with resolved URLs. It then hands that list to the view on
 * the main thread. Detach cancels that coroutine, removes several LiveData observers and disposes
 * the disposable container, so attach must run before detach or any call that touches the view.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager

import androidx.lifecycle.LifecycleOwner
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortType
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.maintenance.MaintenancePresenter
import de.fenrevia.funke_newsapp.util.FunkeUtils
import de.fenrevia.funke_newsapp.util.LogUtils
import de.fenrevia.funke_newsapp.util.Util
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

/**
 * With a null view model no LiveData is observed, and the structure coroutine finishes at once
 * because the safe call skips the collection.
 */
class RessortPagerPresenter(private val mainViewModel: MainViewModel?) : Presenter<RessortPagerView> {
    /**
     * Set only in attach; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var view: RessortPagerView
    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var compositeDisposable: CompositeDisposable
    private var structureJob: Job? = null

    override fun attach(view: RessortPagerView) {
        this.view = view
        // The view must also implement LifecycleOwner or this cast throws ClassCastException; the
        // same owner is later used to remove observers.
        this.lifecycleOwner = view as LifecycleOwner
        App.getComponent().dataModule.trackingRepository.trackRessort("Ressortpager")
        // A fresh container is made on each attach because a disposed CompositeDisposable disposes
        // anything added to it afterwards.
        compositeDisposable = CompositeDisposable()
        observingViewModels()
    }

    /**
     * Shows the maintenance screen only when a cached maintenance config exists. It posts to the
     * UI handler so it can be called from any thread. Exceptions are printed and swallowed.
     */
    fun checkForMaintenance() {
        try {
            val maintenanceConfig = MaintenancePresenter.cachedConfig()
            maintenanceConfig?.let {
                BaseFragment.uiHandler.post {
                    view.showMaintenance()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun detach() {
        // Observers are removed per LiveData with the same owner used to register them; the
        // structure coroutine is cancelled here.
        structureJob?.cancel()
        mainViewModel?.refreshPageActionLiveData?.removeObservers(this.lifecycleOwner)
        mainViewModel?.onFirebaseConfigReady?.removeObservers(this.lifecycleOwner)
        mainViewModel?.reloadRessortActionLiveData?.removeObservers(this.lifecycleOwner)
        compositeDisposable.dispose()
    }

    override fun onClick(clickable: Clickable) {
    }

    private fun observingViewModels() {
        LogUtils.logLive("observing ViewModels in RessortPagerPresenter")

        // Results other than "DONE" are only logged; the view is not changed.
        mainViewModel?.refreshPageActionLiveData?.observe(lifecycleOwner) { result ->
            if (result != "DONE") {
                LogUtils.logLive("refresh Page Action Bad Case")
            }
        }

        // The scope has its own Job and is not tied to the lifecycle; the launched job is
        // cancelled on detach and started again on attach.
        structureJob = CoroutineScope(Job()).launch(Dispatchers.IO) {
            // collectLatest cancels the handling of an older structure when a newer one arrives.
            // Null structures are ignored. Running on IO keeps the synchronous preference reads
            // and writes off the main thread.
            mainViewModel?.structureData?.collectLatest { structure ->
                if (structure != null) {
                    App.getApplication().appMonitor.appFullyLoaded()
                    App.getApplication().appMonitor.onboardingCompleted()

                    // Only the first tab's top menu is used; an empty tabs list yields no top
                    // menu.
                    val topmenu = structure.tabs?.firstOrNull()?.topmenu
                    if (topmenu != null) {
                        val ressortItemViewModels = ArrayList<RessortItemViewModel>()
                        for (ressort in topmenu) {
                            val ressortIdKey = Util.getRessortIdKey(ressort.id)
                            val ressortId = App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(ressortIdKey, null)
                            val children = ressort.children

                            // Stored child selection first, then the default child, then the first child.
                            val ressortUrl: String
                            // A stored child id wins without being checked against the current
                            // children; for example, stored "x" gives getFinalUrl("x", "html").
                            if (ressortId != null) {
                                ressortUrl = FunkeUtils.getFinalUrl(ressortId, "html")
                            } else if (children != null && children.isNotEmpty()) {
                                var childUrl = ""
                                // The loop does not break, so with several default children the
                                // last one's URL is kept and each one is written to preferences in
                                // turn.
                                for (child in children) {
                                    if (child.isDefault) {
                                        childUrl = FunkeUtils.getFinalUrl(child.id, "html")
                                        App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(ressortIdKey, child.id)
                                    }
                                }
                                // No default child produced a URL, so the first child is used;
                                // indexing is in range because the list was checked to be
                                // non-empty.
                                if (childUrl.isEmpty()) {
                                    val firstChildId = children[0].id
                                    childUrl = FunkeUtils.getFinalUrl(firstChildId!!, "html")
                                    App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(ressortIdKey, firstChildId)
                                }
                                ressortUrl = childUrl
                            } else {
                                // No stored selection and no children, so the ressort's own id
                                // builds the URL.
                                ressortUrl = FunkeUtils.getFinalUrl(ressort.id, "html")
                            }

                            // The last argument marks ressorts that have children.
                            ressortItemViewModels.add(
                                RessortItemViewModel(
                                    ressort.title,
                                    ressort.id,
                                    RessortType.Web,
                                    ressortUrl,
                                    children != null && children.isNotEmpty()
                                )
                            )
                        }

                        // View updates run on the main thread. An empty top menu still draws an
                        // empty list.
                        withContext(Dispatchers.Main) {
                            view.drawAdapter(ressortItemViewModels)
                        }
                    }
                }
            }
        }

        try {
            // The rating observer is registered only when both the Firebase config and the created
            // rating config carry an app-rate entry. Setup errors are logged, not rethrown.
            if (App.getFirebaseDataHolder()?.config?.firebaseConfigAppRate != null) {
                val config = ConfigurationManager.createAppRatingConfig()
                if (config.firebaseConfigAppRate != null) {
                    mainViewModel?.maybeShowRatingDialogLiveData?.observe(lifecycleOwner, androidx.lifecycle.Observer { show ->
                        if (show) {
                            view.maybeShowRatingDialog(config)
                        }
                    })
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error setting up app rating")
        }
    }
}
