/*
 * Loads the remote configuration and turns it, together with the teaser fields fixed at
 * construction, into a PaywallViewModel for the attached view. attach stores the view and starts
 * the fetch. The fetch runs on the IO scheduler, the model is built there, and the result goes to
 * view.draw on the main scheduler. detach disposes the fetch so draw is not called afterwards.
 * attach must run before detach or onClick, because both use the state it sets. On a fetch error
 * nothing is drawn.
 */
package de.fenrevia.funke_newsapp.presentation.page.paywall.testphase;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

public class PaywallTestphasePresenter implements Presenter<PaywallTeaserTimerView> {

    private final ThreadingModule threadingModule;
    private final FirebaseRepository firebaseRepository;
    private final String teaserArticleId;
    private final String teaserArticleImage;
    private final String teaserArticleTitle;
    private final String teaserArticleTopic;
    private final int teaserArticlePosition;

    private PaywallTeaserTimerView view;
    private CompositeDisposable compositeDisposable;

    public PaywallTestphasePresenter(ThreadingModule threadingModule,
                                     FirebaseRepository firebaseRepository,
                                     String teaserArticleId,
                                     String teaserArticleImage,
                                     String teaserArticleTopic,
                                     String teaserArticleTitle,
                                     int teaserArticlePosition) {
        this.threadingModule = threadingModule;
        this.firebaseRepository = firebaseRepository;
        this.teaserArticleId = teaserArticleId;
        this.teaserArticleImage = teaserArticleImage;
        this.teaserArticleTitle = teaserArticleTitle;
        this.teaserArticleTopic = teaserArticleTopic;
        this.teaserArticlePosition = teaserArticlePosition;
    }

    @Override
    public void attach(PaywallTeaserTimerView view) {
        this.view = view;
        // A fresh container is needed on every attach because the previous one was disposed in
        // detach, and a disposed CompositeDisposable immediately disposes anything added to it.
        compositeDisposable = new CompositeDisposable();
        checkUserStateAndGetConfigs();
    }

    @Override
    public void detach() {
        // Only the subscriptions are disposed. The view reference stays set until the next attach
        // replaces it.
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(Clickable clickable) {
        // Every other id, including clicks from views that don't match this one, is ignored.
        if (clickable.id == R.id.paywall_option) {
            view.openPurchaseFragment();
        }
    }

    private void checkUserStateAndGetConfigs() {
        // subscribeOn moves both fetchUpdates and the map step onto the IO scheduler, while
        // observeOn delivers onSuccess on the main scheduler, where the view may be touched.
        compositeDisposable.add(
                firebaseRepository.fetchUpdates()
                        .map(this::createPaywallViewModel)
                        .subscribeOn(threadingModule.getIoScheduler())
                        .observeOn(threadingModule.getMainScheduler())
                        .subscribeWith(new DisposableSingleObserver<PaywallViewModel>() {
                            @Override
                            public void onSuccess(PaywallViewModel paywallViewModel) {
                                view.draw(paywallViewModel);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        })
        );
    }

    /**
     * Only registerUrl is taken from the fetched data, so data.config must be non-null. Everything
     * else comes from the constructor arguments.
     */
    private PaywallViewModel createPaywallViewModel(FirebaseDataHolder data) {
        String registerUrl = data.config.registerUrl;
        return new PaywallViewModel(teaserArticleId, teaserArticleImage, teaserArticleTitle, teaserArticleTopic, teaserArticlePosition, registerUrl);
    }
}
