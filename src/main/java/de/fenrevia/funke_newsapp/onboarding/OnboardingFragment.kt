/*
 * Hosts the onboarding ViewPager2, runs the logo-to-top intro animation and drives a four-step tab
 * indicator. onCreateView binds the views and disables swiping, so only the OnboardingPageListener
 * methods change pages. It also schedules the animation after one second and starts observing the
 * activity-scoped MainViewModel. The first non-null structureData value installs the adapter and
 * fade transformer. The indicator is built only when the logo transition ends, and only on
 * non-tablets. Because adapter is lateinit, moveToNextPage and moveToOnboardingNotificationPage
 * throw if called before structureData has produced an adapter.
 */
package de.fenrevia.funke_newsapp.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.isTablet
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

class OnboardingFragment : Fragment(), OnboardingPageListener {

    lateinit var pageIndicator: TabLayout
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var logo: FrameLayout
    lateinit var viewPager: ViewPager2
    private lateinit var viewPagerContainer: FrameLayout
    /**
     * Assigned only inside the structureData collector, and reassigned on every non-null emission.
     */
    lateinit var adapter: OnboardingViewPagerAdapter

    /**
     * Scoped to the host activity, so this fragment reads the same onFirebaseConfigReady and
     * structureData instances as the activity.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.view_onboarding_main, container, false)

        // Initialisiere Views
        rootLayout = view.findViewById(R.id.rootLayout)
        logo = view.findViewById(R.id.splashLogoOnboarding)
        viewPager = view.findViewById(R.id.viewPager)
        viewPagerContainer = view.findViewById(R.id.viewPagerContainer)

        // Deaktiviere das Wischen im ViewPager
        viewPager.isUserInputEnabled = false

        pageIndicator = view.findViewById(R.id.pageIndicator)

        // Starte die Animationen
        view.postDelayed({
            // Runs on the main thread one second after inflation, once rootLayout, logo and
            // viewPagerContainer have been assigned above.
            animateLogoAndCardView()
        }, 1000L)  // Warte 1 Sekunde

        performInitialSetup()

        return view
    }

    /**
     * Starts with removeAllTabs so that a repeated call still leaves exactly four tabs and not
     * eight. The count is fixed at four and does not follow adapter.itemCount.
     */
    private fun setupIndicator() {
        pageIndicator.removeAllTabs()
        pageIndicator.visibility = View.VISIBLE
        for (i in 0 until 4) {
            pageIndicator.addTab(pageIndicator.newTab())
        }
        updateTabIndicator(0)
    }

    /**
     * Until setupIndicator has run, tabCount is 0 and every step is ignored. With four tabs, step
     * 4 or higher is also ignored.
     */
    override fun updateTabIndicator(step: Int) {
        if (step < pageIndicator.tabCount) { // Verhindert Out-of-Bounds-Fehler
            pageIndicator.selectTab(pageIndicator.getTabAt(step))
        }
    }

    private fun performInitialSetup() {
        try {
            // Any emission, whatever its value, launches a collector in the fragment's
            // lifecycleScope.
            mainViewModel.onFirebaseConfigReady.observe(viewLifecycleOwner) { isReady ->
                lifecycleScope.launch(Dispatchers.Main) {
                    // A null value leaves the current adapter in place. Each non-null value builds
                    // a fresh adapter, which resets the pager to its first page.
                    mainViewModel.structureData.collectLatest { structureData ->
                        if (structureData != null) {
                            adapter = OnboardingViewPagerAdapter(this@OnboardingFragment)
                            viewPager.adapter = adapter
                            viewPager.setPageTransformer(FadePageTransformer())
                            context?.let {
                                if (it.isTablet()) {
                                    pageIndicator.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The new constraints move the logo to the top and stretch the pager container from below the
     * logo to the bottom. beginDelayedTransition must capture the old layout before applyTo
     * changes it; otherwise the change jumps with no animation. The container's slide and fade run
     * in parallel over the same 1000 ms.
     */
    private fun animateLogoAndCardView() {
        val constraintSet = ConstraintSet()
        // Cloning keeps all existing constraints, so only the logo and container edges changed
        // below differ.
        constraintSet.clone(rootLayout)

        // Entferne die untere Constraint der Logo-View und hänge sie oben an das Root-Layout
        constraintSet.clear(R.id.splashLogoOnboarding, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.splashLogoOnboarding, ConstraintSet.TOP, R.id.rootLayout, ConstraintSet.TOP, 0)

        // Verbinde die ViewPagerContainer unter der Logo-View
        constraintSet.connect(R.id.viewPagerContainer, ConstraintSet.TOP, R.id.splashLogoOnboarding, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.viewPagerContainer, ConstraintSet.BOTTOM, R.id.rootLayout, ConstraintSet.BOTTOM)

        // Erstelle ein TransitionSet
        val transitionSet = TransitionSet()

        // Füge die ChangeBounds-Transition hinzu (für die Logo-Bewegung)
        transitionSet.addTransition(ChangeBounds())
        transitionSet.setDuration(1000)

        // Lege Listener für das Ende der Transition fest
        transitionSet.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                // Aufbau des Indikators nach Ende der Transition
                context?.let {
                    if (!it.isTablet()) {
                        setupIndicator()
                    }
                }
                // Detaching after the first end keeps setupIndicator from running a second time
                // through this listener.
                transition.removeListener(this)
            }
        })

        // Starte die Transition mit den geplanten Änderungen
        TransitionManager.beginDelayedTransition(rootLayout, transitionSet)

        // Wende die neuen Constraints an
        constraintSet.applyTo(rootLayout)


        // Die Animation der viewPagerContainer läuft unabhängig von der Transition
        viewPagerContainer.animate()
            .translationY(0f)
            .alpha(1f)
            .setDuration(1000)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }


    /**
     * On the last page nothing happens. With 5 items, currentItem 4 stays at 4. The
     * single-argument setCurrentItem scrolls smoothly.
     */
    override fun moveToNextPage() {
        // Überprüfe, ob es noch weitere Seiten gibt
        if (viewPager.currentItem < adapter.itemCount - 1) {
            // Wenn es noch weitere Seiten gibt, zur nächsten wechseln
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        }
    }

    /**
     * Jumps straight to the last page and skips any pages in between.
     */
    override fun moveToOnboardingNotificationPage() {
        val lastPageIndex = adapter.itemCount - 1
        viewPager.setCurrentItem(lastPageIndex, true)
    }
}
