/*
 * Drives the paywall screen. On attach it fetches Firebase updates on the io scheduler, combines
 * the config's register URL with the teaser article fields given at construction into a
 * PaywallViewModel, and draws it on the main thread. attach must run first, since it stores the
 * view and creates the disposable container; detach cancels the fetch and drops the view. Button
 * clicks are sent by view id to the view's purchase or login action.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.component.module.ThreadingModule
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository
import de.fenrevia.funke_newsapp.data.app.repository.tracking.TrackingRepository
import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class PaywallPresenter(
    private val threadingModule: ThreadingModule,
    private val firebaseRepository: FirebaseRepository,
    private val trackingRepository: TrackingRepository,
    private val teaserArticleId: String?,
    private val teaserArticleImage: String?,
    private val teaserArticleTopic: String?,
    private val teaserArticleTitle: String?,
    private val teaserArticlePosition: Int
) : Presenter<PaywallView> {

    private var view: PaywallView? = null
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Overwritten from the fetched config each time a view model is built.
     */
    private var testPeriodLoginScreenEnabled = false

    override fun attach(view: PaywallView) {
        this.view = view
        // A new container on every attach, so the presenter can be attached again after detach has
        // disposed the old one.
        compositeDisposable = CompositeDisposable()
        checkUserStateAndGetConfigs()
    }

    fun trackRessort() {
        trackingRepository.trackRessort("Paywall_Plus_Artikel")
    }

    private fun checkUserStateAndGetConfigs() {
        // If the container is null, the chain is neither built nor subscribed.
        compositeDisposable?.add(
            firebaseRepository.fetchUpdates()
                .map(::createPaywallViewModel)
                .subscribeOn(threadingModule.ioScheduler)
                .observeOn(threadingModule.mainScheduler)
                .subscribe(
                    {viewModel ->
                        view?.draw(viewModel)
                    },
                    {e -> Timber.e(e, "Error fetching Firebase updates for paywall")}
                )
        )
    }

    /**
     * Runs inside map, so on the io scheduler. It also stores the test-period flag as a side
     * effect before returning.
     */
    private fun createPaywallViewModel(data: FirebaseDataHolder): PaywallViewModel {
        val registerUrl = data.config.registerUrl
        testPeriodLoginScreenEnabled = data.config.testPeriodLoginScreenEnabled
        return PaywallViewModel(
            teaserArticleId,
            teaserArticleImage,
            teaserArticleTitle,
            teaserArticleTopic,
            teaserArticlePosition,
            registerUrl
        )
    }

    /**
     * Disposing before clearing the view cancels any pending fetch, so draw cannot reach a view
     * that is being released.
     */
    override fun detach() {
        compositeDisposable?.dispose()
        compositeDisposable = null
        view = null
    }

    override fun onClick(clickable: Clickable) {
        // Ids other than the two paywall buttons fall through and do nothing.
        when(clickable.id){
            R.id.paywallButtonTestPlus -> view?.startPlusProductPurchaseFlow()
            R.id.paywallButtonLogin -> view?.loginAndRead()
        }
    }

}
