/*
 * Hosts the splash screen and decides where the app goes once startup data is ready. The
 * constructor inflates the layout, looks up the views and the activity-scoped MainViewModel, then
 * builds and attaches the presenter. When draw is called, a coroutine polls until App.structure is
 * set and then switches to the main thread. From there the view either opens the update screen or
 * runs the consent check and, after one second, hides the splash. The polling job and the
 * presenter are released when the view is detached from the window.
 */
package de.fenrevia.funke_newsapp.presentation.page.splash

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.getActivity
import de.fenrevia.funke_newsapp.extensions.hideSplashScreen
import de.fenrevia.funke_newsapp.flavor.CMPResult
import de.fenrevia.funke_newsapp.flavor.CMPResultCallback
import de.fenrevia.funke_newsapp.presentation.mvp.Clickable
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import de.fenrevia.funke_newsapp.presentation.page.updateapp.UpdateAppFragment
import de.fenrevia.funke_newsapp.util.ConsentUtils
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class SplashViewKt @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), SplashView,
        View.OnClickListener {



    private var progressBar: ProgressBar? = null
    private var progressLayout: RelativeLayout? = null
    private var clickAreaAd: ImageView? = null
    private lateinit var splashRoot: ConstraintLayout
    private var splashLogo: FrameLayout? = null
    private var presenter: SplashPresenterKt? = null
    private var mainViewModel: MainViewModel? = null
    /**
     * Holds the polling coroutine started in draw, so onDetachedFromWindow can cancel it.
     */
    private var drawJob: Job? = null

    init {

        // Inflating with attachToRoot set to true must come before initViews, because findViewById
        // only finds children that are already inflated into this view.
        LayoutInflater.from(context).inflate(R.layout.fragment_splash, this, true)
        initViews()
        // Runs after initViews because the presenter is given mainViewModel, which initViews
        // assigns.
        initPresenter()

    }

    private fun initViews() {
        progressLayout = findViewById(R.id.progress_layout)
        progressBar = findViewById(R.id.progressbar)
        splashLogo = findViewById(R.id.splashLogo)
        splashRoot = findViewById(R.id.splashRoot)
        // The hard cast throws if the view is built with a context that is not a FragmentActivity.
        // The ViewModel is scoped to the activity, so other components of the same activity get
        // the same instance.
        mainViewModel = ViewModelProvider(context as FragmentActivity).get(MainViewModel::class.java)

        LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary)
    }

    /**
     * Despite the name, this only forwards both flags to openNextFragment and runs no animation.
     */
    internal fun animateLogo(
            showOnboarding: Boolean,
            shouldShowUpdateApp: Boolean
    ) {
        openNextFragment(showOnboarding, shouldShowUpdateApp)
    }

    private fun initPresenter() {
        val component = App.getComponent()

        presenter = SplashPresenterKt(component.threadingModule,
                component.dataModule.firebaseRepository,
                component.dataModule.sharedPreferencesModule,
                mainViewModel
        ).also { it.attach(this) }

        // Called once from construction, not from an activity or fragment lifecycle callback.
        onResume()
    }

    private fun onResume() {
        TrackingUtils.trackScreenView("SplashScreen")
        clickAreaAd?.setOnClickListener(this)
    }

    /**
     * Cancelling drawJob stops the polling loop, so it cannot reach animateLogo after the view is
     * gone.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clickAreaAd?.setOnClickListener(null)
        drawJob?.cancel()
        presenter?.detach()
    }

    override fun showProgress() {
        progressLayout?.visibility = View.VISIBLE
        LayoutUtils.setProgressColor(progressBar)
    }

    override fun hideProgress() {
        progressLayout?.visibility = View.GONE
    }

    override fun onClick(view: View) {
        // Passes both the view id and its tag, so the presenter can tell clicks apart by either
        // one.
        presenter?.onClick(Clickable(view.id, view.tag))
    }

    override fun draw(showOnboarding: Boolean, shouldShowUpdateApp: Boolean) {
        // Wait until the app structure is loaded, then continue on the main thread
        drawJob = CoroutineScope(Job()).launch {
            // Polls every 200 ms with no upper bound: if App.structure never becomes non-null,
            // this coroutine runs until the view is detached, which cancels it.
            while (App.structure == null) {
                delay(200)
            }
            // animateLogo changes views and fragments, so it must run on the main thread. The
            // scope created above has no dispatcher, so the loop runs on Dispatchers.Default.
            withContext(Dispatchers.Main) {
                animateLogo(showOnboarding, shouldShowUpdateApp)
            }
        }
    }

    override fun openAd(adUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(adUrl)
        context.startActivity(intent)
    }

    override fun getCurrentActivity(): FragmentActivity? {
        // The safe cast returns null instead of throwing when the context is not a
        // FragmentActivity.
        return context as? FragmentActivity
    }

    /**
     * A required update opens the update screen in place of the splash; otherwise the same path
     * runs for the onboarding and the later start.
     */
    override fun openNextFragment(showOnboarding: Boolean, shouldShowUpdateApp: Boolean) {
        // If shouldShowUpdateApp is true, the update fragment is opened and the splash hidden
        // without any consent check. If it is false, the consent and delayed-hide path runs.
        if (shouldShowUpdateApp) {
            (context as? MainActivity)?.openFragmentBottomInBottomOut(UpdateAppFragment())
            (context as? MainActivity)?.hideSplashScreen()
        } else {
            openResortPagerOrOnboarding()
        }
    }

    override fun showError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Hides the progress and checks the consent. After a short delay, pending push or deep links
     * are opened and the splash screen is hidden.
     */
    private fun openResortPagerOrOnboarding() {
        (context as? MainActivity)?.let { activity ->
            hideProgress()
            // The try only covers scheduling. Exceptions thrown later inside the delayed block are
            // not caught here.
            try {
                // The callback is empty, and the delayed block below is posted right away. The
                // one-second timer therefore does not wait for the consent result.
                checkConsentManager {
                }

                Handler(Looper.getMainLooper()).postDelayed(
                        {
                            (context as? MainActivity).let {

                                // postValue is used, so the rating-dialog request is delivered
                                // asynchronously to the LiveData observers.
                                mainViewModel?.maybeShowRatingDialogLiveData?.postValue(true)

                                it?.maybeOpenPushOrDeepLink()

                                it?.let {

                                    // Passes the brand and background colors resolved with the
                                    // activity theme. showBottomSheet runs as the completion
                                    // lambda once hiding finishes.
                                    it.hideSplashScreen(resources.getColor(R.color.brandColor, activity.theme), resources.getColor(R.color.background100, activity.theme)) {
                                        it.showBottomSheet()
                                    }
                                }

                            }
                        },
                        1000L
                )

            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Resolves the activity through getActivity rather than casting context directly, unlike the
     * other methods.
     */
    private fun checkConsentManager(callback: ((CMPResult) -> Unit)? = null) {
        (context.getActivity() as? MainActivity)?.checkConsentManager(object : CMPResultCallback {
            override fun onResult(seen: CMPResult) {
                // Only a Seen result refreshes the consent string, but the callback is invoked for
                // every result.
                if (seen == CMPResult.Seen) {
                    ConsentUtils.refreshConsentString()
                }

                callback?.invoke(seen)
            }

            // Links from the consent flow open as a dialog fragment inside the activity, not in an
            // external app.
            override fun openLink(url: String) {
                (context.getActivity() as? MainActivity)?.openLinkAsDialogFragment(url)
            }

        })
    }
}
