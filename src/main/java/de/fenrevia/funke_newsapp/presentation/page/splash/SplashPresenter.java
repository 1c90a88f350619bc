/*
 * Drives the splash screen: attach fetches Firebase updates on the IO scheduler, turns them into a
 * SplashViewModel and handles the result on the main scheduler. A failed fetch falls back to a
 * default model, so the flow always reaches onSuccess. onSuccess uses stored preferences to choose
 * between the normal start and onboarding, then hands the choice to the view. preloadStructure
 * loads the ressort structure before the view opens the next fragment. performOnboardingSetup
 * stores the default local edition, reloads the ressort pager, subscribes push topics and then
 * opens the notification onboarding fragment. attach must run before the other methods because it
 * sets the view and the disposable container they use.
 */
package de.fenrevia.funke_newsapp.presentation.page.splash;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.cleverpush.ChannelTopic;
import com.cleverpush.CleverPush;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.component.module.ThreadingModule;
import de.fenrevia.funke_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.funke_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity;
import de.fenrevia.funke_newsapp.presentation.model.splash.SplashViewModel;
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable;
import de.fenrevia.funke_newsapp.presentation.mvp.Presenter;
import de.fenrevia.funke_newsapp.presentation.page.appconfigreload.ConfigReloadPresenter;
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.funke_newsapp.presentation.page.notification.NotificationFragment;

import io.reactivex.MaybeObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

class SplashPresenter implements Presenter<SplashView> {
    private final ThreadingModule threadingModule;
    private final FirebaseRepository firebaseRepository;
    private final SharedPreferencesModule sharedPreferencesModule;
    private final RessortPagerViewModel ressortPagerViewModel;
    private CompositeDisposable compositeDisposable;
    private SplashView view;

    SplashPresenter(ThreadingModule threadingModule, FirebaseRepository firebaseRepository, SharedPreferencesModule sharedPreferencesModule, RessortPagerViewModel ressortPagerViewModel) {
        this.threadingModule = threadingModule;
        this.firebaseRepository = firebaseRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.ressortPagerViewModel = ressortPagerViewModel;
    }

    /**
     * With a null holder or null config the model has duration 0 and null sponsor image and link,
     * which is the fallback onError relies on.
     */
    private static SplashViewModel getSplashViewModel(FirebaseDataHolder firebaseDataHolder) {
        int splashDuration = 0;
        String splashSponsorImage = null;
        String splashSponsorLink = null;

        if (firebaseDataHolder != null && firebaseDataHolder.config != null) {
            // The config value is converted from seconds to milliseconds, e.g. 3 becomes 3000.
            splashDuration = firebaseDataHolder.config.splashDuration * 1000;
            Timber.d("splashDuration: %s", splashDuration);
            splashSponsorImage = firebaseDataHolder.config.splashSponsorImage;
            splashSponsorLink = firebaseDataHolder.config.splashSponsorLink;
        }

        return new SplashViewModel(splashDuration, splashSponsorImage, splashSponsorLink);
    }

    private void openOnboardingNotificationFragment() {
        String onboardingTitle = "PaperOnboardingSelection";
        Bundle bundle = new Bundle();
        bundle.putString("title", onboardingTitle);
        NotificationFragment f = new NotificationFragment();
        f.setArguments(bundle);
        // If no fragment is found under the class-name tag, one is opened; an existing one blocks
        // duplicates. Failures such as a ClassCastException when the activity is not an
        // NABaseActivity are caught and printed.
        try {
            Fragment fragment = view.getCurrentActivity().getSupportFragmentManager().findFragmentByTag(NotificationFragment.class.getName());
            if (fragment == null) {
                ((NABaseActivity) view.getCurrentActivity()).openFragmentBottomTopInBottomOut(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the ids of topics whose default-unchecked flag is false, i.e. topics that start
     * checked. It sets them as subscriptions only when at least one exists, then posts the
     * fragment opening to the UI handler.
     */
    private void onTopicsReady(CleverPush instance, Set<ChannelTopic> channelTopics) {
        List<String> topicIds = new LinkedList<>();
        for (ChannelTopic topic : channelTopics) {
            if (!topic.getDefaultUnchecked())
                topicIds.add(topic.getId());
        }

        final String[] strArray = new String[topicIds.size()];
        topicIds.toArray(strArray);

        if (strArray.length > 0)
            instance.setSubscriptionTopics(strArray);

        Handler handler = BaseFragment.Companion.getUiHandler();
        handler.post(() -> openOnboardingNotificationFragment());
    }

    private void load() {
        // Progress is shown before subscribing; the subscription is added to the composite so that
        // detach cancels an unfinished fetch.
        view.showProgress();
        compositeDisposable.add(
                firebaseRepository.fetchUpdates()
                        .map(firebaseDataHolder -> getSplashViewModel(firebaseDataHolder))
                        .subscribeOn(threadingModule.getIoScheduler())
                        .observeOn(threadingModule.getMainScheduler())
                        .subscribe(this::onSuccess, this::onError));

    }

    private void onError(Throwable throwable) {
        // Errors are logged and then handled like a success with the default model, so the splash
        // never stalls on a failed fetch.
        Timber.e(throwable);
        onSuccess(getSplashViewModel(null));
    }

    private void onSuccess(SplashViewModel splashViewModel) {
        String currentLocalEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID");
        // First install example: ONBOARDING_SEEN is false, so the else branch draws onboarding and
        // sets the flag. On the next start the flag is true, and the normal path runs unless the
        // edition id still holds the not-found marker.
        boolean shouldShowOnboarding = shouldShowOnboarding(currentLocalEditionId);
        boolean hasOnboardingBeenSeenBefore = sharedPreferencesModule.getBooleanSynchronously("ONBOARDING_SEEN", false);
        new ConfigReloadPresenter().markConfigReloaded();
        if (hasOnboardingBeenSeenBefore && !shouldShowOnboarding) {
            App.getApplication().appMonitor.onAppStarted();
            // The force-update check runs only on the normal path; the onboarding branch always
            // passes false.
            boolean shouldForceUpdate = ConfigurationManager.getInstance().checkIfShouldForceUpdate();
            view.draw(splashViewModel, false, shouldForceUpdate);
        } else {
            view.draw(splashViewModel, true, false);
            App.getApplication().appMonitor.onOnboardingStarted();
            sharedPreferencesModule.putBooleanSynchronously("ONBOARDING_SEEN", true);
        }
    }

    private boolean shouldShowOnboarding(String currentLocalEditionId) {
        // A null id yields false; only the exact not-found marker string stored in place of a
        // missing key triggers onboarding.
        return (currentLocalEditionId != null && "shared.preferences.keyNotFound".contentEquals(currentLocalEditionId));
    }

    @Override
    public void attach(SplashView view) {
        this.view = view;
        // A fresh composite is created on each attach because a disposed CompositeDisposable
        // disposes anything added to it later.
        compositeDisposable = new CompositeDisposable();
        load();
    }

    @Override
    public void detach() {
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(Clickable clickable) {
    }

    public void performOnboardingSetup() {
        try {

            for (FirebaseConfigLocalEdition localEdition : App.getFirebaseDataHolder().config.localEditions) {
                // If several editions are flagged default, each is written in turn and the last
                // one wins; with none, nothing is stored.
                if (localEdition.isDefault) {
                    App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("de.ressort.selectionPaperSelection", localEdition.id);
                    App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("CURRENT_LOCAL_EDITION_ID", localEdition.id);
                    ConfigurationManager.getInstance().setCurrentLocalEdition(localEdition);
                }
            }

            ressortPagerViewModel.reload();

            CleverPush instance = CleverPush.getInstance(App.getApplication());
            // Topics arrive asynchronously, so the onboarding fragment opens only after this
            // callback runs. Exceptions thrown here, such as a null config, are logged and end the
            // setup.
            instance.getAvailableTopics(channelTopics -> {
                onTopicsReady(instance, channelTopics);
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    void preloadStructure(SplashViewModel splashViewModel, boolean shouldShowOnboarding, boolean shouldForceUpdate) {

        // The view opens the next fragment on success and on error alike. A Maybe that completes
        // without a value only logs in onComplete and does not call openNextFragment.
        ressortPagerViewModel.preload()
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribe(new MaybeObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        Log.e("SplashPresenter", "preloadStructure onSuccess called");
                        view.openNextFragment(splashViewModel, shouldShowOnboarding, shouldForceUpdate);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("SplashPresenter", "preloadStructure onFail called - " + e.getLocalizedMessage());

                        view.openNextFragment(splashViewModel, shouldShowOnboarding, shouldForceUpdate);
                        // The message goes to the app monitor only when it is non-null.
                        if (e.getLocalizedMessage() != null) {
                            App.getApplication().appMonitor.onMenuQueryError(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.e("SplashPresenter", "preloadStructure onComplete called");
                    }
                });
    }
}
