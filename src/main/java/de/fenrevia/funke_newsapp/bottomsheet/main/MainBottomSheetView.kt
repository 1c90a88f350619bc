/*
 * Builds the app's persistent bottom sheet, which collapses to a strip of navigation tabs or
 * article controls and expands to a menu list, with an optional audio player stacked above. The
 * Material BottomSheetBehavior drives everything: its state callback swaps the inside and outside
 * drag handles and resizes the player, while its slide callback feeds the clamped offset into the
 * handle cross-fade, the dimming tint, the container margin and the tooltip position. The peek
 * height is never set directly on a state change; it is recomputed after a delay from the screen
 * state in the activity's view model plus the player height, then animated. Callers must call
 * initialize() before the other public methods, because it creates the behavior that the tab, menu
 * and prepareFor methods drive.
 */
package de.fenrevia.funke_newsapp.bottomsheet.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import de.fenrevia.audioplayer.models.PlayItem
import de.fenrevia.audioplayer.ui.AudioPlayerView
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.audio.AudioController
import de.fenrevia.funke_newsapp.bottomsheet.BottomSheetStates
import de.fenrevia.funke_newsapp.bottomsheet.article.ArticleNavigationBar
import de.fenrevia.funke_newsapp.bottomsheet.menu.BottomSheetHelper
import de.fenrevia.funke_newsapp.bottomsheet.menu.BottomSheetMenuAdapter
import de.fenrevia.funke_newsapp.bottomsheet.menu.MenuItemType
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.extensions.activity
import de.fenrevia.funke_newsapp.extensions.dpToPx
import de.fenrevia.funke_newsapp.extensions.fadeIn
import de.fenrevia.funke_newsapp.extensions.fadeOut
import de.fenrevia.funke_newsapp.extensions.isTablet
import de.fenrevia.funke_newsapp.flavor.CMPResult
import de.fenrevia.funke_newsapp.flavor.CMPResultCallback
import de.fenrevia.funke_newsapp.presentation.lib.tooltip.BottomSheetTooltip
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEvent
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainEventListener
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment
import de.fenrevia.funke_newsapp.push.PushController
import de.fenrevia.funke_newsapp.util.FlavorConfigurator
import de.fenrevia.funke_newsapp.util.FunkeUtils

import timber.log.Timber

/**
 * Coordinator-based host view for the main bottom sheet; it inflates its own layout and is driven
 * by the hosting activity through initialize(), setupBottomSheetMenu() and the prepareFor methods.
 */
class MainBottomSheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    /**
     * Optional tooltip attached by setBottomSheetTooltip(); it is dismissed on expand and shifted
     * with the sheet while sliding.
     */
    private var bottomSheetTooltip: BottomSheetTooltip? = null

    /**
     * Kotlin runs this block before the initializers of the properties declared below it (tabViews
     * and the thresholds), so at this point only the lateinit view fields may be touched, which is
     * all findViews() does.
     */
    init { LayoutInflater.from(context).inflate(R.layout.bottom_sheet_layout, this, true); findViews(); 
        // Konfiguriere die Breite als MATCH_PARENT für Smartphones und fixe Breite für Tablets
        post {
            // Runs on a later main-loop pass, once the inflated layout params exist; on a tablet
            // the sheet is 400dp wide and centered, on a phone it fills the width.
            val bottomSheet = findViewById<ConstraintLayout>(R.id.bottom_sheet)
            val layoutParams = bottomSheet.layoutParams
            // LayoutParams here resolves to CoordinatorLayout.LayoutParams, which is the type that
            // carries gravity; other types are left untouched.
            if (layoutParams is LayoutParams) {
                layoutParams.width = if (context.isTablet()) {
                    400.dpToPx(context) // Fixe Breite für Tablets
                } else {
                    LayoutParams.MATCH_PARENT // Volle Breite für Smartphones
                }
                layoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL
                bottomSheet.layoutParams = layoutParams
            }
        }
     }

    /**
     * The lateinit views below are assigned by findViews() during construction, so they are never
     * read uninitialized after the constructor returns.
     */
    private lateinit var articleNavigationBar: ArticleNavigationBar
    private lateinit var audioController: AudioController
    private lateinit var audioPlayerContainer: FrameLayout
    lateinit var audioPlayerView: AudioPlayerView
    private lateinit var bottomSheet: ConstraintLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    private lateinit var bottomNavigationBar: LinearLayout
    private lateinit var navigationBarContainer: FrameLayout

    // Lateinit Properties
    private lateinit var contentArea: ViewGroup
    private lateinit var contentContainer: ConstraintLayout

    private lateinit var handleInside: View
    private lateinit var handleOutside: View
    private lateinit var mainContainer: ViewGroup
    /**
     * Set by setNavigationItems(); receives the route key for a tapped tab ("News", "Plus",
     * "Games" or "MyContent").
     */
    private lateinit var onNavigationItemClickListener: (String) -> Unit
    /**
     * Stored by setupBottomSheetMenu() and not called from within this view.
     */
    private lateinit var openFragmentFullScreen: (Fragment) -> Unit
    /**
     * Index of the highlighted tab, 0 to 3; readable from outside but changed only through
     * updateSelectedTab().
     */
    public var selectedIndex = 0
        private set
    /**
     * Holds only the tab views, in order, without the Space views between them, so list indices
     * match tab indices.
     */
    private val tabViews = mutableListOf<View>()
    /**
     * Slide-offset boundaries (0 = collapsed, 1 = expanded) that split the handle cross-fade into
     * stages; 0.40 also switches the container margin.
     */
    private val percentThreshold15 = 0.15f
    private val percentThreshold25 = 0.25f
    private val percentThreshold40 = 0.40f
    private val percentThreshold50 = 0.50f
    private val percentThreshold60 = 0.60f
    private val percentThreshold65 = 0.65f
    private val percentThreshold75 = 0.75f

    // Holt die Bildschirmhöhe dynamisch, auch bei Tablets und Split-Screen
    private fun getScreenHeight(): Int {
        // Hole WindowManager
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Gets the screen height: on API 30 and later from the current window bounds, which
        // reflect the window size in split-screen, and on older versions from the default display
        // metrics; the result is used to size the sheet at 90%.
        val displayMetrics = DisplayMetrics()

        // Unterstützte Methoden je nach API-Version
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Für Android 11 (API 30) und höher
            val bounds = windowManager.currentWindowMetrics.bounds

            // Bounds height in pixels, including system bars.
            return bounds.height()

        } else {
            // Für Android 10 (API 29) und ältere
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            // Height in pixels reported by the deprecated display metrics.
            return displayMetrics.heightPixels
        }
    }

    /**
     * Order matters: setupBottomSheetBehavior() must run before setNavigationItems(), because
     * selecting the first tab calls collapseSheet() on the behavior. The player callbacks show or
     * hide the player container and then trigger the delayed peek-height recalculation.
     */
    fun initialize(onOpenMainFragment: (String) -> Unit) {
        audioController.initPlayer(
            onPlayerInactive = {
                audioPlayerContainer.visibility = GONE
                adjustBottomSheetPeekHeight()
            },
            onPlayerActive = {
                audioPlayerContainer.visibility = VISIBLE
                adjustBottomSheetPeekHeight()
                audioPlayerView.collapseLayout()
            },
            onPlayerCloseClicked = {})

        // Setup dimensions and behavior
        setupBottomSheetDimensions()
        // Creates bottomSheetBehavior, starts it collapsed and registers the state and slide
        // callbacks.
        setupBottomSheetBehavior()
        // Initially hide the handle
        handleOutside.alpha = 0f
        // Matches the collapsed start state, in which only the inside handle shows until a slide
        // or expand reveals the outside one.
        handleOutside.visibility = View.INVISIBLE
        // Setup click listeners
        bottomSheet.setOnClickListener { expandSheet() }

        // Re-enables dragging when the outside handle is touched; returning false lets the touch
        // continue to the sheet's own handling.
        handleOutside.setOnTouchListener { _, _ ->
            bottomSheetBehavior.setDraggable(true)
            false // false = event weiterreichen
        }

        // Builds the four tabs, selects Home and collapses the sheet.
        setNavigationItems(onOpenMainFragment)

        // Sicherstellen, dass das BottomSheet korrekt initialisiert ist
        post {
            // Sicherstellen, dass BottomSheet draggable ist
            bottomSheetBehavior.setDraggable(true)
            // Stellen Sie sicher, dass das BottomSheet visible ist
            if (bottomSheet.visibility != View.VISIBLE) {
                // Forces the sheet visible, raises it above sibling views and gives it elevation
                // so it draws on top, after the first layout pass.
                bottomSheet.visibility = View.VISIBLE
            }
            // BottomSheet in den Vordergrund bringen
            bottomSheet.bringToFront()
            // Elevation setzen für korrekte Z-Order
            bottomSheet.elevation = 8f
            // Clears any dim tint so the area around the collapsed sheet shows the content below.
            this.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Resolves all child views once after inflation and creates the AudioController around the
     * player view so initialize() can configure it.
     */
    private fun findViews() {
        bottomSheet = findViewById(R.id.bottom_sheet)
        navigationBarContainer = findViewById(R.id.navigation_bar_container)
        contentContainer = findViewById(R.id.content_container)

        // Views innerhalb des BottomSheets
        bottomNavigationBar = bottomSheet.findViewById(R.id.bottom_navigation_container)
        navigationBarContainer = bottomSheet.findViewById(R.id.navigation_bar_container)
        articleNavigationBar = bottomSheet.findViewById(R.id.article_navigation_container)
        contentArea = bottomSheet.findViewById(R.id.content_area)

        handleOutside = findViewById(R.id.bottom_sheet_handle_outside)
        handleInside = findViewById(R.id.bottom_sheet_handle_inside)
        
        audioPlayerContainer = findViewById(R.id.audio_player_container)
        audioPlayerView = findViewById(R.id.audio_player_view)
        mainContainer = findViewById(R.id.main_container)
        // The controller owns playback for audioPlayerView; initialize(), playItem() and
        // setFragmentManager() all go through it.
        audioController = AudioController(audioPlayerView)
    }

    /**
     * Fixes the sheet height to 90% of the screen height, e.g. 2000 px gives 1800 px; the expanded
     * sheet therefore never covers the full screen.
     */
    private fun setupBottomSheetDimensions() { // Berechne die gewünschte Höhe (90% der Bildschirmhöhe)
        val bottomSheetHeight = (getScreenHeight() * 0.9).toInt()
        // Setze die spezifische Höhe für das BottomSheet
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = bottomSheetHeight
        bottomSheet.layoutParams = layoutParams
    }

    /**
     * Attaches the behavior and its callbacks; each callback resets isDraggable to true, so any
     * disabling of drag lasts only until the next slide or state change.
     */
    private fun setupBottomSheetBehavior() {

        // BottomSheetBehavior.from needs bottomSheet to be a direct child of this
        // CoordinatorLayout with the behavior declared in its layout params.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        // Stelle sicher, dass die notwendigen Flags gesetzt sind
        bottomSheetBehavior.apply {
            isDraggable = true
            state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Add callback to handle state changes
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Settled states only; dragging, settling and hidden states fall through with no
            // change.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                bottomSheetBehavior.isDraggable = true

                when (newState) {
                    // Expanded: outside handle fully shown, inside handle transparent, player
                    // switched to its full layout when an item is loaded, peek height rechecked
                    // and any tooltip dismissed.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        handleOutside.visibility = View.VISIBLE
                        handleOutside.alpha = 1f
                        handleInside.alpha = 0f
                        if (audioPlayerView.currentPlayingItem != null) {
                            audioPlayerView.expandLayout() //  Volle Höhe
                        }
                        adjustBottomSheetPeekHeight()
                        bottomSheetTooltip?.dismiss()
                    }

                    // Collapsed: the reverse of expanded, and the dim tint is cleared because
                    // onSlide may not end exactly at offset 0.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        handleOutside.visibility = View.INVISIBLE
                        handleOutside.alpha = 0f
                        handleInside.visibility = View.VISIBLE
                        handleInside.alpha = 1f
                        this@MainBottomSheetView.setBackgroundColor(Color.TRANSPARENT)
                        if (audioPlayerView.currentPlayingItem != null) {
                            audioPlayerView.collapseLayout() //  Reduzierte Höhe
                        }
                        adjustBottomSheetPeekHeight()
                    }
                }
            }

            // Called for each drag frame; the offset is clamped to 0..1 for the visual steps,
            // while the tooltip uses the raw offset.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                bottomSheetBehavior.isDraggable = true
                // Handle-Animation
                val normalizedOffset = slideOffset.coerceIn(0f, 1f)
                applyHandleAnimations(normalizedOffset)
                applyBackgroundTint(normalizedOffset)
                applyContainerMargin(normalizedOffset)
                // Moves the tooltip up by the distance the sheet has risen: offset times (sheet
                // height minus peek height), e.g. 0.5 × (1800 − 200) gives −800 px.
                bottomSheetTooltip?.let { tooltip ->
                    val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                    val peekHeight = bottomSheetBehavior.peekHeight
                    tooltip.moveTooltip(-(slideOffset * (bottomSheet.height - peekHeight)))
                }
            }
        })
    }

    /**
     * Fills the menu list from BottomSheetHelper. NORMAL items open a WebRessortFragment for the
     * ressort URL; SETTINGS items dispatch on their id to a sheet event, the login flow, the
     * consent screen or a web page; ids not listed do nothing. Every web page opens bottom-in and
     * then collapses the main sheet.
     */
    public fun setupBottomSheetMenu(openFragmentBottomInBottomOut:(Fragment)->Unit,openFragmentFullScreen: (Fragment) -> Unit) {
        this.openFragmentFullScreen = openFragmentFullScreen

        // Setup your menu with click handlers
        val menuList = findViewById<RecyclerView>(R.id.menu_list)

        menuList.layoutManager = LinearLayoutManager(context)
        menuList.adapter = BottomSheetMenuAdapter(
            items = BottomSheetHelper.getMenuItems(),
            onClickListener = { menuItem ->
                when (menuItem.type) {
                    MenuItemType.NORMAL -> {
                        // Web pages receive title, url and optional id through Bundle keys, with
                        // isMainFragment false.
                        val finalUrl = FunkeUtils.getFinalUrl(ressortId = menuItem.id)
                        val webFrag = WebRessortFragment()
                        val bundle = Bundle()
                        bundle.putString("title", menuItem.title)
                        bundle.putString("url", finalUrl)
                        bundle.putString("id", menuItem.id)
                        bundle.putBoolean("isMainFragment", false)
                        webFrag.arguments = bundle
                        openFragmentBottomInBottomOut(webFrag)
                        collapseMainBottomSheet()
                    }
                    MenuItemType.SETTINGS -> {
                        when (menuItem.id) {
                            "dark_mode" -> MainEventListener.dispatch(MainEvent.OpenSheet(SheetType.DARK_MODE))
                            "profile_not_logged" -> {
                                // Not logged in: starts the app's auth process instead of opening
                                // a sheet.
                                val application = App.getApplication()
                                application.appAuthController.maybeStartAuthProcess()
                            }
                            "profile_logged" -> MainEventListener.dispatch(MainEvent.OpenSheet(SheetType.ACCOUNT_MENU))
                            "notifications" -> MainEventListener.dispatch(MainEvent.OpenSheet(SheetType.NOTIFICATIONS))
                            "imprint" -> {
                                val webFrag = WebRessortFragment()
                                val bundle = Bundle()
                                bundle.putString("title", "Impressum")
                                // The flavor's imprint URL wins; only when it is null is the
                                // remote config URL used.
                                val url = FlavorConfigurator.configuration().imprintUrl
                                    ?: App.getFirebaseDataHolder().config.funkeConf.imprintCMPUrl

                                bundle.putString("url", url)
                                bundle.putBoolean("isMainFragment", false)
                                webFrag.arguments = bundle
                                openFragmentBottomInBottomOut(webFrag)
                                collapseMainBottomSheet()
                            }
                            "cmp" -> {
                                // After the consent screen returns, the result name is logged and
                                // tracking is re-initialized so it follows the new consent.
                                val consentManagement = App.getComponent().dataModule.consentManagement
                                consentManagement.openConsentScreen(context, object : CMPResultCallback {
                                    override fun openLink(url: String) {}
                                    override fun onResult(seen: CMPResult) {
                                        Timber.e(seen.name)
                                        App.getApplication().initTracking(context)
                                    }
                                })
                            }
                            "privacy" -> {
                                val webFrag = WebRessortFragment()
                                val bundle = Bundle()
                                bundle.putString("title", "Datenschutzcenter")
                                // Same fallback order as the imprint: flavor URL first, remote
                                // config second.
                                val url = FlavorConfigurator.configuration().privacyUrl
                                    ?: App.getFirebaseDataHolder().config.funkeConf.dataProtectionCMPUrl

                                bundle.putString("url", url)
                                bundle.putBoolean("isMainFragment", false)
                                webFrag.arguments = bundle
                                openFragmentBottomInBottomOut(webFrag)
                                collapseMainBottomSheet()
                            }
                        }
                    }
                    else -> {}
                }
            },
            openSearch = { MainEventListener.dispatch(MainEvent.OpenSheet(SheetType.SEARCH)) })

    }

    /**
     * Adds a 9dp top margin to the main container once the sheet is at least 40% open, 0 below;
     * layoutParams are reassigned only when the value changes, so each slide frame does not
     * request a new layout.
     */
    fun applyContainerMargin(normalizedOffset: Float) {
        val params = mainContainer.layoutParams as? ViewGroup.MarginLayoutParams

        params?.let {
            val targetMargin = when {
                normalizedOffset >= percentThreshold40 -> 9.dpToPx
                else -> 0
            }
            if (it.topMargin != targetMargin) {
                it.topMargin = targetMargin
                mainContainer.layoutParams = it
            }
        }
    }


    /**
     * Cross-fades the inside and outside handles in stages. Below 0.40 only the inside handle
     * shows and the outside one is GONE. From 0.40 to 0.75 the alphas move linearly within each
     * stage and join at each boundary (inside 1 → 0.8 → 0.4 → 0.1 → 0, outside 0 → 0.3 → 0.8 →
     * 0.95 → 1); from 0.75 on only the outside handle shows.
     */
    fun applyHandleAnimations(normalizedOffset: Float) {
        when {
            // The first three stages set the same state, so any offset below 0.40 looks identical.
            normalizedOffset < percentThreshold15 -> {
                // Set initial state - only inside visible
                handleInside.alpha = 1f
                if (handleInside.visibility != View.VISIBLE) handleInside.visibility =
                    View.VISIBLE
                handleOutside.alpha = 0f
                if (handleOutside.visibility != View.GONE) handleOutside.visibility = View.GONE
            }

            normalizedOffset < percentThreshold25 -> {
                // Only inside visible
                handleInside.alpha = 1f
                if (handleInside.visibility != View.VISIBLE) handleInside.visibility =
                    View.VISIBLE
                handleOutside.alpha = 0f
                if (handleOutside.visibility != View.GONE) handleOutside.visibility = View.GONE
            }

            normalizedOffset < percentThreshold40 -> {
                // Only inside visible
                handleInside.alpha = 1f
                if (handleInside.visibility != View.VISIBLE) handleInside.visibility =
                    View.VISIBLE
                handleOutside.alpha = 0f
                if (handleOutside.visibility != View.GONE) handleOutside.visibility = View.GONE
            }

            // Example: offset 0.45 gives rawProgress 0.5, inside alpha 0.9 and outside alpha 0.15.
            normalizedOffset < percentThreshold50 -> {
                // First fade out inside slowly, then transition
                val rawProgress = (normalizedOffset - percentThreshold40) / (percentThreshold50 - percentThreshold40)
                val easedProgress = rawProgress
                val insideAlpha = 1f - (easedProgress * 0.2f) // Very slow fade, stays more opaque
                val outsideAlpha = easedProgress * 0.3f
                handleInside.alpha = insideAlpha
                if (handleInside.visibility != View.VISIBLE) handleInside.visibility =
                    View.VISIBLE
                handleOutside.alpha = outsideAlpha
                if (handleOutside.visibility != View.VISIBLE) handleOutside.visibility =
                    View.VISIBLE
            }

            // Example: offset 0.55 gives rawProgress 0.5, inside 0.6 and outside 0.55.
            normalizedOffset < percentThreshold60 -> {
                val rawProgress = (normalizedOffset - percentThreshold50) / (percentThreshold60 - percentThreshold50)
                val easedProgress = rawProgress
                val insideAlpha = 0.8f - (easedProgress * 0.4f) // Slowly fade from 0.8 to 0.4
                handleInside.alpha = insideAlpha
                if (handleInside.visibility != View.VISIBLE) handleInside.visibility =
                    View.VISIBLE
                val outsideAlpha = 0.3f + (easedProgress * 0.5f) // Controlled increase 0.3 -> 0.8
                handleOutside.alpha = outsideAlpha
                if (handleOutside.visibility != View.VISIBLE) handleOutside.visibility =
                    View.VISIBLE
            }

            // Example: offset 0.625 gives rawProgress 0.5, inside 0.25 and outside 0.875.
            normalizedOffset < percentThreshold65 -> {
                // Continue the transition - bring out completely
                val rawProgress = (normalizedOffset - percentThreshold60) / (percentThreshold65 - percentThreshold60)
                val easedProgress = rawProgress
                val insideAlpha = (0.4f - (easedProgress * 0.3f)).coerceAtLeast(0f) // Fade to 0.1
                handleInside.alpha = insideAlpha
                if (handleInside.visibility != View.VISIBLE) handleInside.visibility =
                    View.VISIBLE
                val outsideAlpha = 0.8f + (easedProgress * 0.15f) // Bring to 0.95
                handleOutside.alpha = outsideAlpha
                if (handleOutside.visibility != View.VISIBLE) handleOutside.visibility =
                    View.VISIBLE
            }

            // Example: offset 0.70 gives inside 0.05 (still VISIBLE) and outside 0.975; near 0.75
            // the inside alpha drops to 0.01 or below and the view turns INVISIBLE.
            normalizedOffset < percentThreshold75 -> {
                // Fully transition to outside handle
                val rawProgress = (normalizedOffset - percentThreshold65) / (percentThreshold75 - percentThreshold65)
                // Inside handle fade out completely
                val insideAlpha = (0.1f - (rawProgress * 0.1f)).coerceAtLeast(0f)
                handleInside.alpha = insideAlpha
                // Only show inside handle when it's actually needed
                handleInside.visibility = if (insideAlpha > 0.01f) View.VISIBLE else View.INVISIBLE
                // Outside handle to full opacity
                val outsideAlpha = 0.95f + (rawProgress * 0.05f)
                handleOutside.alpha = outsideAlpha
                if (handleOutside.visibility != View.VISIBLE) handleOutside.visibility =
                    View.VISIBLE
            }

            else -> {
                // Done - only outside handle visible
                handleInside.alpha = 0f
                if (handleInside.visibility != View.INVISIBLE) handleInside.visibility =
                    View.INVISIBLE
                handleOutside.alpha = 1f
                if (handleOutside.visibility != View.VISIBLE) handleOutside.visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Dims the area behind the sheet in step with the offset: the alpha scales from 0 to 153, the
     * opacity of the target colour, while keeping its RGB; e.g. offset 0.5 gives alpha 76. The
     * same colour goes to the activity's status bar.
     */
    fun applyBackgroundTint(offset: Float) {
        // Offset direkt verwenden für flüssige Übergänge
        val alpha = offset.coerceIn(0f, 1f)  // Direkter linearer Übergang

        val targetColor       = Color.parseColor("#99000000")            // black with 60% opacity
        val r = Color.red(targetColor)
        val g = Color.green(targetColor)
        val b = Color.blue(targetColor)
        val alphaValue = (alpha * 153).toInt()
        val backgroundColor = Color.argb(alphaValue, r, g, b)
        this.setBackgroundColor(backgroundColor)
        context.activity?.window?.statusBarColor = backgroundColor
    }

    /**
     * Used by the sheet's click listener; the state callback then does the visual work.
     */
    private fun expandSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Used after every tab selection.
     */
    private fun collapseSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * After initialDelay (2000 ms by default) raises the peek height from the normal dimension to
     * 200dp over 500 ms, decelerating, then lowers it back over 500 ms, accelerating, so the whole
     * effect ends about 3 s after the call.
     */
    fun animateBottomSheetOnFirstStart(initialDelay: Long = 2000) {

        val originalPeekHeight = resources.getDimensionPixelSize(R.dimen.bottom_sheet_normal_peek_height)
        val newPeekHeight = 200.dpToPx

        // Starts from the normal peek height so the bounce begins and ends at the same value.
        bottomSheetBehavior.peekHeight = originalPeekHeight

        Handler(Looper.getMainLooper()).postDelayed({
            // Animation nach oben
            val upAnimation = ValueAnimator.ofInt(originalPeekHeight, newPeekHeight)
            upAnimation.duration = 500 // Backdrop-Animation-Dauer
            upAnimation.interpolator = DecelerateInterpolator()
            upAnimation.addUpdateListener { animation ->
                // Setze PeekHeight während der Animation
                bottomSheetBehavior.peekHeight = animation.animatedValue as Int
            }

            // The down animation is created and started only when the up animation ends, so the
            // two never overlap on peekHeight.
            upAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Animation nach unten
                    val downAnimation = ValueAnimator.ofInt(newPeekHeight, originalPeekHeight)
                    downAnimation.duration = 500 // Backdrop-Animation-Dauer
                    downAnimation.interpolator = AccelerateInterpolator()
                    downAnimation.addUpdateListener { animation ->
                        bottomSheetBehavior.peekHeight = animation.animatedValue as Int
                    }
                    downAnimation.start()
                }
            })

            upAnimation.start()
            val app = App.getComponent()
            app.dataModule.sharedPreferencesModule.getBooleanSynchronously(
                "is_first_bottom_sheet_animation",
                false
            )
        }, initialDelay)
    }


    /**
     * Public counterpart of collapseSheet(), used by the menu after it opens a page.
     */
    public fun collapseMainBottomSheet() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * The prepareFor methods pair a sheet state with the bar to show: "Normal" shows the tab bar,
     * "Article" shows the article bar and enables its article fields.
     */
    fun prepareForNormalExpanded() {

        visibility = VISIBLE
        articleNavigationBar.fadeOut()
        bottomNavigationBar.fadeIn()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Unlike the other variants, this one also rechecks the peek height, since collapsing to the
     * normal bar may change it.
     */
    fun prepareForNormalCollapsed() {
        visibility = VISIBLE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        articleNavigationBar.fadeOut()
        bottomNavigationBar.fadeIn()
        adjustBottomSheetPeekHeight()
    }

    /**
     * Reuses the collapsed article layout and then disables the article-specific fields.
     */
    fun prepareForNonArticle() {
        prepareForArticleCollapsed()
        articleNavigationBar.disableArticleRelatedFields()
    }

    fun prepareForArticleCollapsed() {
        visibility = VISIBLE
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomNavigationBar.fadeOut()
        articleNavigationBar.fadeIn()
        articleNavigationBar.enableArticleRelatedFields()
    }

    fun prepareForArticleExpanded() {
        visibility = VISIBLE
        bottomNavigationBar.fadeOut()
        articleNavigationBar.fadeIn()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        articleNavigationBar.enableArticleRelatedFields()
    }

    /**
     * Stores the click callback, then rebuilds the bar with the four fixed tabs; their order sets
     * the indices 0 to 3 that the click handler maps to route keys.
     */
    fun setNavigationItems(onOpenMainFragment: (String) -> Unit) {
        onNavigationItemClickListener = onOpenMainFragment
        val navItems = listOf(
            NavItem("Home", R.drawable.ic_home_bottom_nav),
            NavItem("Plus", R.drawable.ic_plus_bottom_nav),
            NavItem("Spiele", R.drawable.ic_games_bottom_nav),
            NavItem("Für mich", R.drawable.ic_heart)
        )

        createOrUpdateNavigationBar(navItems)
    }

    /**
     * Finds the "Für mich" tab: the bar holds 9 children (edge space, tab, space, tab, space, tab,
     * space, tab, edge space), so childCount − 2 = 7 is the last tab. The unread count comes back
     * in a callback and is applied on the UI thread; it is applied only when the context is an
     * Activity.
     */
    public fun refreshNotificationDot() {
        val myContentTab = bottomNavigationBar.getChildAt(bottomNavigationBar.childCount - 2)
        val notificationDotID = myContentTab?.findViewById<View>(R.id.notification_dot_id)

        PushController.getUnreadMessages { count ->
            (context as? Activity
                )?.runOnUiThread {
                notificationDotID?.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Uses the same childCount − 2 lookup as refreshNotificationDot() and switches the dot
     * background to match a selected or unselected tab.
     */
    private fun setNotificationDotBackground(isSelected: Boolean) {
        val myContentTab = bottomNavigationBar.getChildAt(bottomNavigationBar.childCount - 2)
        val notificationDotID = myContentTab?.findViewById<View>(R.id.notification_dot_id)
        notificationDotID?.background = if (isSelected)
            ContextCompat.getDrawable(context, R.drawable.notification_dot_background_selected_light)
        else
            ContextCompat.getDrawable(context, R.drawable.notification_dot_background)
    }

    /**
     * Inflates one tab without a parent and starts it in the unselected colours; the dot starts
     * visible on the last tab only, and refreshNotificationDot() later sets it from the unread
     * count.
     */
    private fun createTabItemView(title: String, iconResId: Int, isLastTab: Boolean = false): View {
        val view = LayoutInflater.from(context).inflate(R.layout.bottom_navigation_single_tab_layout, null)

        // Icon setzen
        val icon = view.findViewById<ImageView>(R.id.tab_icon)
        icon.setImageResource(iconResId)
        icon.setColorFilter(ContextCompat.getColor(context, R.color.copySecondary))

        // Titel setzen
        val titleView = view.findViewById<TextView>(R.id.tab_title)
        titleView.text = title
        titleView.setTextColor(ContextCompat.getColor(context, R.color.copySecondary))

        // Notification Dot Logik
        val notificationDot: ImageView = view.findViewById(R.id.notification_dot_id)
        notificationDot.visibility = if (isLastTab) View.VISIBLE else View.GONE

        return view
    }

    /**
     * Rebuilds the bar from scratch, so repeated calls do not duplicate tabs. Edge spaces are 10%
     * of the screen width (1080 px gives 108 px), with 24dp gaps between fixed-size tabs. It ends
     * by selecting tab 0, which also collapses the sheet.
     */
    private fun createOrUpdateNavigationBar(items: List<NavItem>) {
        val spacerWidth = 24.dpToPx

        bottomNavigationBar.removeAllViews()
        tabViews.clear()

        // Calculate dynamic space width based on screen width
        val screenWidth = resources.displayMetrics.widthPixels
        val dynamicSpaceWidth = (screenWidth * 0.10).toInt() // 10% of screen width

        // Initial Space
        val initialSpace = Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(dynamicSpaceWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        bottomNavigationBar.addView(initialSpace)

        items.forEachIndexed { index, item ->
            val tab = createTabItemView(item.title, item.iconResId, index == items.size - 1)

            val layoutParams = LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.bottom_nav_tab_width),
                resources.getDimensionPixelSize(R.dimen.bottom_nav_tab_height)
            )
            tab.layoutParams = layoutParams

            tabViews.add(tab)

            // Tapping Home while Home is already selected scrolls the News pager back to its first
            // ressort instead of reselecting; any other tap highlights the tab and passes its
            // route key to the listener.
            tab.setOnClickListener {
                // Wenn bereits News (Index 0) aktiv und News Tab wird geklickt
                if (selectedIndex == 0 && index == 0) {
                    // Versuche den RessortPagerFragment zu finden und zum ersten Ressort zu scrollen
                    val mainFragment = (context.activity as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag("News")
                    if (mainFragment is RessortPagerFragment) {
                        mainFragment.scrollToRessort(0);
                    }
                } else {
                    // Normale Navigation für andere Tabs
                    updateSelectedTab(index)
                    onNavigationItemClickListener(
                        when (index) {
                            0 -> "News"
                            1 -> "Plus"
                            2 -> "Games"
                            3 -> "MyContent"
                            else -> "News"
                        }
                    )
                }
            }

            bottomNavigationBar.addView(tab)

            if (index < items.size - 1) {
                val space = Space(context).apply {
                    this.layoutParams = LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.MATCH_PARENT)
                }
                bottomNavigationBar.addView(space)
            }
        }
        // Final Space
        val finalSpace = Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(dynamicSpaceWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        bottomNavigationBar.addView(finalSpace)
        // Ersten Tab auswählen
        updateSelectedTab(0)
        refreshNotificationDot()
    }

    /**
     * Logs the selection one-based (Home is reported as 1), stores the index and recolours every
     * tab; only the selected tab gets a background. The notification dot is refreshed only when
     * tab 3 is chosen. It always collapses the sheet afterwards.
     */
    private fun updateSelectedTab(selectedIndex: Int) {
        App.getComponent().dataModule.trackingRepository.trackBottomNavigationItemSelected(selectedIndex + 1)
        this.selectedIndex = selectedIndex

        tabViews.forEachIndexed { index, tab ->
            val icon = tab.findViewById<ImageView>(R.id.tab_icon)
            val title = tab.findViewById<TextView>(R.id.tab_title)
            if (index == selectedIndex) {
                tab.setBackgroundResource(R.drawable.selected_tab_background)
                title.setTextColor(ContextCompat.getColor(context, R.color.copyPrimary))
                icon.setColorFilter(ContextCompat.getColor(context, R.color.copyPrimary))
                if (index == 3) {
                    refreshNotificationDot()
                    setNotificationDotBackground(true)
                } else {
                    setNotificationDotBackground(false)
                }
            } else {
                tab.background = null
                title.setTextColor(ContextCompat.getColor(context, R.color.copySecondary))
                icon.setColorFilter(ContextCompat.getColor(context, R.color.copySecondary))

            }
        }
        collapseSheet()
    }

    /**
     * Title and drawable for one tab.
     */
    data class NavItem(val title: String, val iconResId: Int)
    /**
     * True only in the settled expanded state; dragging or settling reports false.
     */
    val isExpanded: Boolean get() = bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED

    /**
     * Shows the player container, then hands the item to the controller.
     */
    fun playItem(playItem: PlayItem) {
        audioPlayerContainer.visibility = VISIBLE
        audioController.playItem(playItem)
    }

    /**
     * Uses the same path as a user tap, so it also scrolls to the first ressort when Home is
     * already selected.
     */
    fun navigateToHome() {
        tabViews.firstOrNull()?.performClick()
    }

    /**
     * A null article is passed through to the article bar unchanged.
     */
    fun changeArticleData(article: ArticleCard? = null) {
        articleNavigationBar.changeArticleData(article)
    }

    fun syncBookmarksButton() {
        articleNavigationBar.syncBookmarkButton()
    }

    /**
     * Recomputes the peek height after a post plus 400 ms, so other layout changes and animations
     * settle first. The base is the normal dimension in the NORMAL_COLLAPSED and NORMAL_EXPANDED
     * states and the article dimension otherwise, including when the activity or state is missing.
     * The player height is added only while the container is visible and an item is loaded; the
     * result is animated over 300 ms only when it differs from the current value.
     */
    fun adjustBottomSheetPeekHeight() {
        try {
            post {
                // Warte nach einem Post zusätzlich 400ms, damit andere Animationen abgeschlossen sind
                Handler(Looper.getMainLooper()).postDelayed({
                    // Both checks are needed: the container can be visible before an item is
                    // loaded.
                    val isAudioPlaying = audioPlayerContainer.visibility == VISIBLE && audioPlayerView.currentPlayingItem != null
                    val audioPlayerHeight = audioPlayerContainer.height

                    // Die festen Basis-Höhen ohne Abhängigkeit von visibility
                    val activity = (context.activity as? MainActivity);
                    val baseHeightState = activity?.mainViewModel?.bottomSheetState;
                    val baseHeight = when(baseHeightState?.value) {
                        BottomSheetStates.NORMAL_COLLAPSED, BottomSheetStates.NORMAL_EXPANDED -> {
                            resources.getDimensionPixelSize(R.dimen.bottom_sheet_normal_peek_height)
                        }
                        else -> {
                            // Für alle anderen Zustände
                            resources.getDimensionPixelSize(R.dimen.bottom_sheet_article_peek_height)
                        }
                    }

                    // Höhe berechnen
                    val totalHeight = if (isAudioPlaying) baseHeight + audioPlayerHeight else baseHeight

                    // Aktuelle Peek-Height des BottomSheets
                    val currentPeekHeight = bottomSheetBehavior.peekHeight

                    // Nur animieren, wenn sich die Höhe tatsächlich ändert
                    if (currentPeekHeight != totalHeight) {
                        val animation = ValueAnimator.ofInt(currentPeekHeight, totalHeight)
                        animation.duration = 300
                        animation.interpolator = DecelerateInterpolator()
                        animation.addUpdateListener { animator ->
                            bottomSheetBehavior.peekHeight = animator.animatedValue as Int
                        }
                        animation.start()

                    }

                }, 400) // 400 ms Verzögerung

            }
        } catch (e: Exception) {
            // The try wraps only the scheduling; the delayed block itself runs later, outside it.
            Timber.e(e)
        }
    }

    /**
     * Same delayed recalculation as adjustBottomSheetPeekHeight().
     */
    fun maybeAdjustPeekHeightForPlayer() {
        adjustBottomSheetPeekHeight()

    }


    /**
     * Passed straight to the audio controller.
     */
    public fun setFragmentManager(fragmentManager: FragmentManager) {
        audioController.setFragmentManager(fragmentManager)

    }

    /**
     * The stored tooltip is dismissed on expand and repositioned in onSlide.
     */
    fun setBottomSheetTooltip(bottomSheetTooltip: BottomSheetTooltip) {
        this.bottomSheetTooltip = bottomSheetTooltip
    }

}
