/*
 * Splash screen fragment that builds a presenter from the app component's threading and data
 * modules plus the activity-scoped pager view model. The presenter is attached once the view
 * exists and detached in onStop. While attached, the presenter drives the screen through the view
 * callbacks: draw hands the loaded model back to preloadStructure, and openNextFragment picks
 * either the update screen or the main flow. The main flow hides the progress view and starts
 * polling until the Firebase config is present. It then either waits for the consent callback to
 * run onboarding setup, or pops back to the main fragment and triggers the rating dialog and the
 * push or deep-link handling.
 */
package de.fenrevia.funke_newsapp.presentation.page.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.model.splash.SplashViewModel
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.livedata.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.livedata.RessortPagerViewModel
import de.fenrevia.funke_newsapp.presentation.page.main.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.ui.main.MainFragment
import de.fenrevia.funke_newsapp.presentation.page.updateapp.UpdateAppFragment
import de.fenrevia.funke_newsapp.util.ConsentUtils
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils
import timber.log.Timber

class SplashFragment: BaseFragment(), SplashView, View.OnClickListener {

    private var progressBar: ProgressBar? = null
    private var progressLayout: RelativeLayout? = null
    private var splashLogo: ImageView? = null
    private var presenter: SplashPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the presenter works on the same instance that other fragments
        // of this activity obtain.
        val viewModel: RessortPagerViewModel = ViewModelProvider(requireActivity()).get(RessortPagerViewModel::class.java)
        val dataModule = App.getComponent().dataModule
        val threadingModule = App.getComponent().threadingModule
        // The presenter exists before the view, but it is only attached in onViewCreated and
        // detached in onStop, so view callbacks are expected between those two points.
        presenter = SplashPresenter(threadingModule, dataModule.firebaseRepository, dataModule.sharedPreferencesModule, viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_splash, container, false)
        progressLayout = view.findViewById(R.id.progress_layout)
        progressBar = view.findViewById(R.id.progressbar)
        splashLogo = view.findViewById(R.id.splash_logo)
        // The progress bar is tinted with colorPrimary here, while showProgress later calls the
        // overload that takes no color.
        LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary)
        resizeLogoIfNeeded()

        return view
    }

    /**
     * Only flavors whose configuration returns a size pair change the logo; a null pair keeps the
     * size from the layout file, and the pair is read as width then height in dp.
     */
    private fun resizeLogoIfNeeded() {
        val logoSize: Pair<Int, Int>? = FlavorConfigurator.configuration().splashScreenCustomLogoSize();
        logoSize?.let {
            val lp = splashLogo?.layoutParams
            lp?.width = LayoutUtils.dpToPx(it.first)
            lp?.height = LayoutUtils.dpToPx(it.second)
            // Assigning the params back to the view is what applies the new size, because changing
            // the fields alone does not trigger a new layout.
            splashLogo?.layoutParams = lp
        }
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("SplashScreen")
    }

    override fun onStop() {
        // The status bar is reset to white when the splash stops, before the presenter is
        // detached.
        LayoutUtils.setStatusBarColor(resources.getColor(R.color.white), activity)
        presenter?.detach()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.attach(this)
    }

    override fun showProgress() {
        progressLayout?.visibility = View.VISIBLE
        LayoutUtils.setProgressColor(progressBar)
    }

    override fun hideProgress() {
        progressLayout?.visibility = View.GONE
    }

    override fun showError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * This runs as the consent-closed callback. Onboarding setup and tracking start only if the
     * activity is resumed, while the consent string is refreshed either way. Exceptions are
     * printed and then swallowed.
     */
    private fun handleConsentScreenClosedOnboarding(activity: MainActivity) {
        Timber.d("onConsentScreenClosed")
        try {
            if (naActivity().isActivityResumed) {
                activity.cleanConsentCallback()
                App.getApplication().initTracking(context)
                presenter?.performOnboardingSetup()
            }
            context?.let { ConsentUtils.refreshConsentString(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing is drawn here; the model and both flags go straight back to the presenter.
     */
    override fun draw(model: SplashViewModel?, showOnboarding: Boolean, shouldShowUpdateApp: Boolean) {
        presenter?.preloadStructure(model, showOnboarding, shouldShowUpdateApp)
    }

    override fun onClick(view: View) {
        presenter?.onClick(Clickable(view.id, view.tag))
    }

    override fun openAd(adUrl: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(adUrl))
        startActivity(browserIntent)
    }

    //region open next framgent
    override fun openNextFragment(splashViewModel: SplashViewModel, showOnboarding: Boolean, shouldShowUpdateApp: Boolean) {
        // The update flag takes precedence over onboarding, and showOnboarding is passed along so
        // the fallback path can still use it.
        if (shouldShowUpdateApp) {
            openUpdateAppFragment(splashViewModel, showOnboarding)
        } else {
            Log.e("SplashFragment", "openNextFragment called")
            openResortPagerOrOnboarding(showOnboarding)
        }
    }

    private fun openUpdateAppFragment(splashViewModel: SplashViewModel, showOnboarding: Boolean) {
        //open update app fragment
        if (naActivity().topFragment is SplashFragment) {
            naActivity().openFragmentBottomInBottomOut(UpdateAppFragment())
        } else {
            Log.e("SplashFragment", "openResortPagerOrOnboarding called")
            openResortPagerOrOnboarding(showOnboarding)
        }
    }

    /**
     * Marks the app as ready once the Firebase config is loaded; otherwise checks again after 500 ms.
     */
    private fun checkIfReadyForPush(viewModel: MainViewModel) {
        // There is no retry limit: each retry reads the holder again and reuses the same view
        // model until the config is present.
        if (App.getFirebaseDataHolder()?.config != null) {
            viewModel.оnAppReady.postValue(true)
        } else {
            uiHandler.postDelayed({checkIfReadyForPush(viewModel)}, 500)
        }
    }

    /**
     * If the fragment is no longer attached to a MainActivity, the cast yields null and none of
     * the navigation runs.
     */
    private fun openResortPagerOrOnboarding(showOnboarding: Boolean) {
        (activity as MainActivity?)?.let { mainActivity ->
            hideProgress()
            checkIfReadyForPush(ViewModelProvider(requireActivity()).get(MainViewModel::class.java))

            if (showOnboarding) {
                checkConsentManager { handleConsentScreenClosedOnboarding(mainActivity) }
            } else {
                // The empty callback means the consent check does not block navigation here; the
                // pop and follow-up actions run immediately.
                checkConsentManager {  }
                try {
                    // The app returns to the main fragment first, then the rating dialog flag and
                    // the push or deep-link check are posted. Any exception is logged and
                    // otherwise ignored.
                    naActivity()
                        .popToFragment(MainFragment::class.java.name)
                    ViewModelProvider(requireActivity()).get(MainViewModel::class.java).maybeShowRatingDialogLiveData.postValue(true)
                    (activity as MainActivity?)?.maybeOpenPushOrDeepLink()
                } catch (e: Exception) { Timber.e(e) }
            }
        }
    }
    //endregion

    fun checkConsentManager(callback: Runnable) {
        // When the host is not a MainActivity, the callback is never invoked.
        if (activity is MainActivity) {
            (activity as MainActivity).checkConsentManager(callback)
        }
    }

    /**
     * This gives the presenter the host activity, which is null once the fragment is detached.
     */
    override fun getCurrentActivity(): FragmentActivity? {
        return activity
    }
}
