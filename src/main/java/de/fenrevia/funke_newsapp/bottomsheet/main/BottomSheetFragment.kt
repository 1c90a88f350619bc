/*
 * Shows one settings or search panel inside a fragment that slides up as a bottom sheet and
 * removes itself once the sheet is hidden. newInstance puts the sheet type and an optional ressort
 * id into the arguments. onCreateView records whether the main activity's own sheet is already
 * expanded. onViewCreated binds the views, configures the BottomSheetBehavior and builds the
 * content view for the chosen type, and onStart then expands the sheet. The behavior's callbacks
 * drive the handle cross-fade and background dimming while the sheet moves, and reaching
 * STATE_HIDDEN is the path that tears the fragment down.
 */
package de.fenrevia.funke_newsapp.bottomsheet.main

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.menu.BottomSheetHelper
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.darkmode.DarkModeToggleView
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.notification.NotificationSettingsView
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.region.RegionSelectionView
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.search.SearchView
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.user.AccountSettingsView
import de.fenrevia.funke_newsapp.extensions.getActivity
import de.fenrevia.funke_newsapp.extensions.removeBottomSheetFragment
import de.fenrevia.funke_newsapp.presentation.lib.base.NABaseActivity
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BottomSheetFragment : Fragment() {

    companion object {
        /**
         * The key holds the enum's name, which getSheetType turns back into a SheetType with
         * valueOf.
         */
        private const val SHEET_TYPE = "sheet_type"
        /**
         * This is also the key looked up in the data map given to newInstance.
         */
        const val RESSORT_ID = "child_ressort_id"

        /**
         * Only the RESSORT_ID entry of data is copied and other entries are ignored; with null
         * data or no such entry a null string is stored, so getRessortId later returns null.
         */
        fun newInstance(type: SheetType, data: Map<String, String>? = null): BottomSheetFragment {
            return BottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(SHEET_TYPE, type.name)
                    putString(RESSORT_ID, data?.get(RESSORT_ID))
                }
            }
        }
    }

    /**
     * These lateinit views are assigned in onViewCreated, so reading them before that throws.
     */
    private lateinit var rootView: CoordinatorLayout
    private lateinit var bottomSheet: ConstraintLayout
    private lateinit var mainContainer: ConstraintLayout
    private lateinit var contentContainer: FrameLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    private lateinit var handleInside: View
    private lateinit var handleOutside: View
    /**
     * Fixed once in onCreateView and read by applyBackgroundDimming to pick the darker status bar
     * colour when this sheet opens on top of the expanded main sheet.
     */
    private var sheetOverSheet = false

    /**
     * The thresholds must stay in ascending order, because applyHandleAnimations tests them
     * top-down in one when chain and each band scales by the gap to its lower neighbour. Below
     * this first value only the inside handle shows.
     */
    private val outsideFadeStart = 0.15f
    private val thresholdOutsideVisible = 0.25f       // Phase bis 25%
    private val thresholdCrossFadeStart = 0.4f        // Sanfter Einstieg bis 40%
    private val thresholdCrossFadeMid = 0.5f          // Hauptwechselpunkt bis 50%
    private val thresholdCrossFadeEnd = 0.6f          // Fader wird früh abgebaut (60%)
    private val thresholdInsideFadeStart = 0.65f      // früher Beginn des Ausblenden der insideHandle
    /**
     * From this offset up, the inside handle is fully transparent and invisible.
     */
    private val thresholdInsideGone = 0.75f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Read before inflation, so later changes to the main sheet do not update it.
        sheetOverSheet = (activity as? MainActivity)?.mainBottomSheetView?.isExpanded == true
        return inflater.inflate(R.layout.fragment_simple_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout root must be a CoordinatorLayout, or this cast throws.
        rootView = view as CoordinatorLayout
        bottomSheet = view.findViewById(R.id.bottom_sheet)
        mainContainer = view.findViewById(R.id.main_container)
        contentContainer = view.findViewById(R.id.content_container)
        handleInside = view.findViewById(R.id.bottom_sheet_handle_inside)
        handleOutside = view.findViewById(R.id.bottom_sheet_handle_outside)

        // This matches what applyHandleAnimations sets below outsideFadeStart, so the sheet starts
        // out consistent with an offset of 0.
        handleOutside.alpha = 0f
        handleOutside.isInvisible = true
        handleInside.alpha = 1f
        handleInside.isVisible = true

        // BottomSheetBehavior.from requires bottom_sheet to be a child of the CoordinatorLayout
        // that carries the bottom sheet behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet).apply {
            // With skipCollapsed and a peek height of 0, a downward drag goes straight to hidden
            // and never stops in a collapsed state.
            skipCollapsed = true
            peekHeight = 0
            // Fit-to-contents makes the expanded height equal to the content height, which
            // updateLayoutParameters sets to wrap content.
            isFitToContents = true
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Only the two resting states are handled here; in-between positions are covered
                // by onSlide.
                override fun onStateChanged(sheet: View, newState: Int) {
                    when (newState) {
                        // Snaps the handles to their final state, whatever offset the last onSlide
                        // call reported.
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            handleOutside.isVisible = true
                            handleOutside.alpha = 1f
                            handleInside.alpha = 0f
                            handleInside.isInvisible = true
                        }
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            // Every hide path in this class ends here: handle taps, background
                            // taps, content callbacks and swiping down all lead to STATE_HIDDEN.
                            activity?.supportFragmentManager?.removeBottomSheetFragment()
                            BottomSheetHelper.clearLastSheetEvent()
                            (getActivity() as? MainActivity)?.resetStatusBar()
                        }
                    }
                }

                override fun onSlide(sheet: View, slideOffset: Float) {
                    // For a hideable sheet, offsets below 0 lie between the peek position and
                    // hidden; clamping maps them all to 0. For example, -0.3 becomes 0, so there
                    // is no dimming and only the inside handle shows.
                    val clamped = slideOffset.coerceIn(0f, 1f)
                    applyHandleAnimations(clamped)
                    applyBackgroundDimming(clamped)
                }
            })
            // Hiding must be allowed, because hideSheet and the swipe-down both move the sheet to
            // STATE_HIDDEN.
            isHideable = true
        }

        handleInside.setOnClickListener { hideSheet() }
        handleOutside.setOnClickListener { hideSheet() }
        // A tap on the dimmed area around the sheet dismisses it.
        rootView.setOnClickListener { hideSheet() }

        // Runs after the behavior is set up, since the content callbacks call hideSheet, which
        // uses bottomSheetBehavior.
        loadContent()
    }

    override fun onStart() {
        super.onStart()
        // Pushes the view down by its own height and then animates it back over 300 ms; a view
        // that has not been measured yet has height 0 and starts in place.
        view?.translationY = view?.height?.toFloat() ?: 1000f
        view?.animate()?.translationY(0f)?.setDuration(300)?.start()
        // Runs alongside the translation animation; the state change itself is posted.
        expandSheet()
    }

    // =====================================================================
    // Utility: Arguments abrufen
    // =====================================================================

    private fun getSheetType(): SheetType? = try {
        // A missing argument yields null, and valueOf throws for an unknown name, which is caught
        // and also yields null, so loadContent then shows nothing.
        arguments?.getString(SHEET_TYPE)?.let { SheetType.valueOf(it) }
    } catch (e: Exception) {
        null
    }

    private fun getRessortId(): String? = try {
        arguments?.getString(RESSORT_ID)
    } catch (e: Exception) {
        null
    }

    // =====================================================================
    // Layout- und View-Erzeugung
    // =====================================================================

    private fun loadContent() {
        // Clears the container so it only ever holds the view chosen below.
        contentContainer.removeAllViews()
        // A null type falls into the else branch and adds no content.
        val contentView = when (getSheetType()) {
            SheetType.NOTIFICATIONS -> createNotificationSheet()
            SheetType.ACCOUNT_MENU -> createAccountSheet()
            SheetType.REGION_SELECTION -> createRegionSelectionView()
            SheetType.SEARCH -> createSearchView()
            SheetType.DARK_MODE -> createDarkModeToggleView()
            SheetType.ENVIRONMENT_SELECTION -> createEnvironmentSelectionView()
            else -> null
        }
        contentView?.let {
            contentContainer.addView(it)
            // Only called when a view was added, so an empty sheet keeps its layout parameters.
            updateLayoutParameters()
        }
    }

    /**
     * Sets all three nested containers to wrap content, so the sheet's height comes from the fixed
     * height that getReducedHeightParams gives the content view. Assigning layoutParams back
     * triggers a new layout, and each cast assumes the parent type from the layout.
     */
    private fun updateLayoutParameters() {
        (contentContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }.also { contentContainer.layoutParams = it }

        (mainContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }.also { mainContainer.layoutParams = it }

        (bottomSheet.layoutParams as CoordinatorLayout.LayoutParams).apply {
            height = CoordinatorLayout.LayoutParams.WRAP_CONTENT
        }.also { bottomSheet.layoutParams = it }
    }

    // =====================================================================
    // View-Factory-Methoden
    // =====================================================================

    private fun createNotificationSheet(): View {
        val view = NotificationSettingsView(requireContext())
        // Takes 90% of the screen height, for example 2160 px on a 2400 px display.
        view.layoutParams = getReducedHeightParams(0.9)
        return view
    }

    private fun createAccountSheet(): View {
        val view = AccountSettingsView(requireContext())
        // Uses the default half height, for example 1200 px on a 2400 px display.
        view.layoutParams = getReducedHeightParams()

        // The purchase screen only opens when the view's context resolves to a MainActivity;
        // otherwise nothing happens.
        view.initialize(
            openInAppPurchases = {
                val activity = view.context?.getActivity()
                val mainActivity = activity as? MainActivity
                mainActivity?.openFragmentFullScreen(PurchaseFragment())
            },
            onDismiss = {
                hideSheet()
            }
        )

        return view
    }

    private fun createRegionSelectionView(): View {
        return RegionSelectionView(requireContext()).apply {
            layoutParams = getReducedHeightParams(0.9)
            // The broadcast carries the ressort id the sheet was opened with. setPackage limits
            // delivery to receivers in this app, and the sheet hides afterwards in every case.
            setRegionSelectedListener { region ->
                when (getSheetType()) {
                    SheetType.REGION_SELECTION -> {
                        val intent = Intent("actionChangeCurrentUrl")
                        intent.setPackage(App.getApplication().packageName)
                        intent.putExtra("id", getRessortId())
                        App.getApplication().sendBroadcast(intent)
                    }
                    else -> { }
                }
                hideSheet()
            }
            // Without a ressort id, the view is left uninitialised.
            getRessortId()?.let { initialise(it) }
        }
    }

    private fun createEnvironmentSelectionView(): View {
        return RegionSelectionView(requireContext()).apply {
            layoutParams = getReducedHeightParams(0.9)
            // The chosen region's id is matched against the local editions in the remote config.
            // When nothing matches, the current edition stays unchanged, but the sheet still
            // hides.
            setRegionSelectedListener { region ->
                val localEditions = App.getFirebaseDataHolder().config.localEditions
                localEditions.firstOrNull { it.id == region.id }?.let {
                    ConfigurationManager.getInstance().setCurrentLocalEdition(it)
                }
                hideSheet()
            }
            initialise(getRessortId(), true)
        }
    }

    private fun createSearchView(): View {
        return SearchView(requireContext()).apply {
            layoutParams = getReducedHeightParams(0.9)
            initialize(
                onSearch = { term: String ->
                    val hostActivity = activity as? NABaseActivity
                    hideSheet()
                    hostActivity?.lifecycleScope?.launch {
                        // Waits for the hide animation before pushing the result screen. The
                        // activity's lifecycleScope is used so the launch outlives this fragment,
                        // which is removed when hidden.
                        delay(500)
                        withContext(Dispatchers.Main) {
                            val intent = SearchResultFragment().apply {
                                arguments = Bundle().apply {
                                    // The search term travels under the "url" key, with a fixed
                                    // title.
                                    putString("title", "Suche")
                                    putString("url", term)
                                }
                            }
                            hostActivity.openFragmentRightInLeftOut(intent)
                        }
                    }
                },
                onBack = {}
            )
        }
    }

    private fun createDarkModeToggleView(): View {
        return DarkModeToggleView(requireContext()).apply {
            layoutParams = getReducedHeightParams()
        }
    }

    // =====================================================================
    // Sheet-Handling und Animationen
    // =====================================================================

    private fun expandSheet() {
        // Posting defers the state change until the root view has been laid out, so the behavior
        // can compute the expanded position; the dimming goes straight to full instead of waiting
        // for slide callbacks.
        rootView.post {
            applyBackgroundDimming(1f)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun hideSheet() {
        // This only starts the hide animation; the fragment is removed later, in the STATE_HIDDEN
        // callback.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Maps the offset piecewise-linearly onto both handle alphas, and the values match at every
     * threshold, so the fade has no jumps. For example, at 0.45 the factor is (0.45-0.4)/0.1 =
     * 0.5, giving an inside alpha of 0.9 and an outside alpha of 0.7. Visibility is only written
     * when it changes.
     */
    private fun applyHandleAnimations(normalizedOffset: Float) {
        when {
            // Unterhalb von outsideFadeStart: nur das innere Handle sichtbar.
            normalizedOffset < outsideFadeStart -> {
                handleInside.alpha = 1f
                if (!handleInside.isVisible) handleInside.isVisible = true

                handleOutside.alpha = 0f
                if (!handleOutside.isInvisible) handleOutside.isInvisible = true
            }
            // Sanfter Einstieg: outsideHandle langsam einblenden,
            // insideHandle bleibt zunächst voll sichtbar.
            normalizedOffset < thresholdOutsideVisible -> {
                // At 0.2 the factor is 0.5, so the outside handle reaches 0.15 and arrives at 0.3
                // at the band's end.
                val factor = (normalizedOffset - outsideFadeStart) / (thresholdOutsideVisible - outsideFadeStart)
                handleInside.alpha = 1f
                if (!handleInside.isVisible) handleInside.isVisible = true

                handleOutside.alpha = factor * 0.3f
                if (!handleOutside.isVisible) handleOutside.isVisible = true
            }
            // Wachstumsphase: Beide Handles bleiben sichtbar, outsideHandle steigt sanft an.
            normalizedOffset < thresholdCrossFadeStart -> {
                val factor = (normalizedOffset - thresholdOutsideVisible) / (thresholdCrossFadeStart - thresholdOutsideVisible)
                val outsideAlpha = 0.3f + factor * 0.3f
                handleInside.alpha = 1f
                if (!handleInside.isVisible) handleInside.isVisible = true

                handleOutside.alpha = outsideAlpha
                if (!handleOutside.isVisible) handleOutside.isVisible = true
            }
            // Übergang (Cross-Fade) im mittleren Bereich:
            // insideHandle sinkt von 1 auf 0.8, outsideHandle steigt von 0.6 auf 0.8.
            normalizedOffset < thresholdCrossFadeMid -> {
                val factor = (normalizedOffset - thresholdCrossFadeStart) / (thresholdCrossFadeMid - thresholdCrossFadeStart)
                val insideAlpha = 1f - factor * 0.2f
                val outsideAlpha = 0.6f + factor * 0.2f
                handleInside.alpha = insideAlpha
                if (!handleInside.isVisible) handleInside.isVisible = true

                handleOutside.alpha = outsideAlpha
                if (!handleOutside.isVisible) handleOutside.isVisible = true
            }
            // Finaler Cross-Fade: insideHandle weiter ausblenden (von 0.8 auf 0.4),
            // outsideHandle wächst weiter bis 0.95.
            normalizedOffset < thresholdCrossFadeEnd -> {
                val factor = (normalizedOffset - thresholdCrossFadeMid) / (thresholdCrossFadeEnd - thresholdCrossFadeMid)
                val insideAlpha = 0.8f - factor * 0.4f
                val outsideAlpha = 0.8f + factor * 0.15f
                handleInside.alpha = insideAlpha
                if (!handleInside.isVisible) handleInside.isVisible = true

                handleOutside.alpha = outsideAlpha
                if (!handleOutside.isVisible) handleOutside.isVisible = true
            }
            // Früher Beginn: insideHandle bleibt kurz sichtbar, outsideHandle erreicht sein Maximum.
            normalizedOffset < thresholdInsideFadeStart -> {
                // At factor 1 the inside alpha reaches 0.1, the value the next band starts from;
                // the floor at 0 guards against rounding below zero.
                val factor = (normalizedOffset - thresholdCrossFadeEnd) / (thresholdInsideFadeStart - thresholdCrossFadeEnd)
                val insideAlpha = (0.4f - factor * 0.3f).coerceAtLeast(0f)
                handleInside.alpha = insideAlpha
                if (!handleInside.isVisible) handleInside.isVisible = true
                // The outside alpha reaches exactly 1 at offset 0.65.
                handleOutside.alpha = 0.95f + factor * 0.05f
                if (!handleOutside.isVisible) handleOutside.isVisible = true
            }
            // outsideHandle bleibt bei voller Opazität, insideHandle wird vollständig ausgeblendet.
            normalizedOffset < thresholdInsideGone -> {
                val factor = (normalizedOffset - thresholdInsideFadeStart) / (thresholdInsideGone - thresholdInsideFadeStart)
                val insideAlpha = (0.1f - factor * 0.1f).coerceAtLeast(0f)
                handleInside.alpha = insideAlpha
                // The alpha drops to 0.01 or below once the factor reaches 0.9, which is an offset
                // of about 0.74, so the handle is set invisible slightly before the band ends.
                handleInside.isInvisible = insideAlpha <= 0.01f

                val outsideAlpha = 1f
                handleOutside.alpha = outsideAlpha
                if (!handleOutside.isVisible) handleOutside.isVisible = true
            }
            // Oberhalb von thresholdInsideGone:
            // outsideHandle ist auf voller Opazität, insideHandle wird ausgeblendet.
            else -> {
                // Also covers an offset of exactly 1, the fully expanded sheet.
                handleInside.alpha = 0f
                if (!handleInside.isInvisible) handleInside.isInvisible = true

                handleOutside.alpha = 1f
                if (!handleOutside.isVisible) handleOutside.isVisible = true
            }
        }
    }

    /**
     * Scales the alpha of 0x99 (153) black linearly by the offset; for example, 0.5 gives
     * (153*0.5).toInt() = 76. The status bar colour does not scale and is set to its fixed value
     * on every call, until resetStatusBar runs on hide.
     */
    private fun applyBackgroundDimming(offset: Float) {
        val clamped = offset.coerceIn(0f, 1f)
        val colorInt = Color.parseColor("#99000000")
        // Uses a more opaque black when this sheet sits on top of the expanded main sheet.
        val statusBarColor = if (sheetOverSheet) Color.parseColor("#D6000000") else colorInt
        val colorWithDim = Color.argb(
            (0x99 * clamped).toInt(),
            Color.red(colorInt),
            Color.green(colorInt),
            Color.blue(colorInt)
        )
        rootView.setBackgroundColor(colorWithDim)
        getActivity()?.window?.statusBarColor = statusBarColor
    }

    // =====================================================================
    // Hilfsfunktionen
    // =====================================================================

    /**
     * Liefert FrameLayout.LayoutParams, deren Höhe dem angegebenen
     * Anteil (default = 0.5) der Bildschirmhöhe entspricht.
     */
    private fun getReducedHeightParams(percentage: Double = 0.5): FrameLayout.LayoutParams {
        // Reads the height from the system display metrics instead of the fragment's context.
        val fullHeight = Resources.getSystem().displayMetrics.heightPixels
        // Truncates the result, for example 2400 * 0.9 = 2160 px.
        val reducedHeight = (fullHeight * percentage).toInt()
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            reducedHeight
        )
    }
}
