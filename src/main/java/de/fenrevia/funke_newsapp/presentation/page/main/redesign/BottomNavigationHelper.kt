/*
 * Switches between four bottom navigation tab fragments and reacts to back stack changes.
 * openMainFragment takes a tab fragment from a map keyed by tab id, creating it on first use, then
 * hides or removes the other fragments before stacking it. The IS_MAIN_FRAGMENT argument decides
 * both whether a fragment is hidden or removed on a switch and which bottom sheet state a web
 * fragment triggers. A listener set up at construction inspects the topmost fragment after each
 * back stack change and sends bottom sheet, status bar or bookmark updates.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.BottomSheetStates
import de.fenrevia.funke_newsapp.bottomsheet.main.BottomSheetFragment
import de.fenrevia.funke_newsapp.bottomsheet.menu.settings.darkmode.DarkModeController
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.extensions.stackMainFragment
import de.fenrevia.funke_newsapp.onboarding.OnboardingFragment
import de.fenrevia.funke_newsapp.onboarding.update.UpdateOnboardingFragment
import de.fenrevia.funke_newsapp.presentation.page.article.article.UrlFragment
import de.fenrevia.funke_newsapp.presentation.page.mycontent.main.MyContentPagerFragment
import de.fenrevia.funke_newsapp.presentation.page.purchases.PurchaseFragment
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment
import de.fenrevia.funke_newsapp.presentation.page.search.SearchResultFragment
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment

import timber.log.Timber

/**
 * The two callbacks are captured only by the back stack listener registered in init; they are not
 * kept as fields.
 */
class BottomNavigationHelper(
        private val fragmentManager: FragmentManager,
        changeStatusBarColor: (color: Int, invertStatusBarIcons: Boolean) -> Unit,
        syncNavBarBookmarkState: (value: ArticleCard?) -> Unit)
{
    companion object {
        /**
         * The tab ids double as cache keys and as the tag passed to stackMainFragment; any other
         * id yields no fragment.
         */
        const val HOME_FRAGMENT_ID: String = "News"
        const val PLUS_FRAGMENT_ID: String = "Plus"
        const val GAMES_FRAGMENT_ID: String = "Games"
        const val MY_CONTENT_FRAGMENT_ID: String = "MyContent"
        /**
         * Bundle key read as a Boolean; the web tab fragments built here set it true.
         */
        const val IS_MAIN_FRAGMENT = "isMainFragment"
    }

    // region Variables
    // cache for main fragments for bottom navigation
    private val mainFragmentCache = mutableMapOf<String, Fragment>()

    // currently active main fragment in bottom navigation
    private var currentMainFragmentTag: String = HOME_FRAGMENT_ID
    // endregion

    init {
        // React to back stack changes based on the topmost fragment, unless it is the bottom sheet
        fragmentManager.addOnBackStackChangedListener {
            // Only the last entry of fragmentManager.fragments is checked; an empty list or a
            // bottom sheet on top means the change is ignored.
            if ((fragmentManager.fragments.isNotEmpty()) && fragmentManager.fragments[fragmentManager.fragments.size - 1] !is BottomSheetFragment) {
                val currentFragment = fragmentManager.fragments[fragmentManager.fragments.size - 1]

                when (currentFragment) {
                    is PurchaseFragment -> changeStatusBarColor(
                            R.color.background100,
                            !DarkModeController.isCurrentlyDarkMode()
                    )
                    is UrlFragment -> {
                        // The dispatch runs before the bookmark sync, so a failing sync, which is
                        // only logged, still leaves the article state set.
                        MainEventListener.dispatch(MainEvent.BottomSheetChange(BottomSheetStates.ARTICLE_COLLAPSED))
                        try {
                            syncNavBarBookmarkState(currentFragment.articleCard)
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                    is MyContentPagerFragment ->
                        MainEventListener.dispatch(MainEvent.BottomSheetChange(BottomSheetStates.NORMAL_COLLAPSED))
                    is SearchResultFragment ->
                        MainEventListener.dispatch(MainEvent.BottomSheetChange(BottomSheetStates.NON_ARTICLE))
                    is RessortPagerFragment -> {
                        // get fresh viewmodel
                        val mainActivity = fragmentManager.fragments[fragmentManager.fragments.size - 1].activity as? MainActivity
                        // Evaluates true whenever the state is anything but NORMAL_COLLAPSED,
                        // including when the activity, view model or state is null.
                        val isFragmentActive = if (mainActivity?.mainViewModel?.bottomSheetState?.value != BottomSheetStates.NORMAL_COLLAPSED) {
                            true
                        } else {
                            false
                        }
                        // With the check above, NORMAL_COLLAPSED is sent only when the state is
                        // neither collapsed nor expanded; for example ARTICLE_COLLAPSED leads to a
                        // dispatch, NORMAL_EXPANDED does not.
                        if (isFragmentActive && mainActivity?.mainViewModel?.bottomSheetState?.value != BottomSheetStates.NORMAL_EXPANDED) {
                            MainEventListener.dispatch(MainEvent.BottomSheetChange(BottomSheetStates.NORMAL_COLLAPSED))
                        }
                    }
                    is WebRessortFragment -> {
                        syncNavBarBookmarkState(null)
                        // Missing arguments count as not main here, so such a web fragment gets
                        // NON_ARTICLE, while hideMainAndKillSecondaryFragments would only hide it.
                        if (currentFragment.arguments?.getBoolean(IS_MAIN_FRAGMENT) == true) {
                            MainEventListener.dispatch(MainEvent.BottomSheetChange(BottomSheetStates.NORMAL_COLLAPSED))
                        } else {
                            MainEventListener.dispatch(MainEvent.BottomSheetChange(BottomSheetStates.NON_ARTICLE))
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun openMainFragment(id: String) {
        // The tag is updated even for an unknown id; then the other fragments are still hidden or
        // removed but nothing is stacked.
        currentMainFragmentTag = id
        val fragment = getFragmentForBottomNavigationItemFromCache(id)

        // Runs before stacking, so the chosen fragment is placed after the others are hidden.
        hideMainAndKillSecondaryFragments()

        if (fragment != null) {
            fragmentManager.stackMainFragment(fragment, id)
        }
    }

    /**
     * Returns the stored fragment or builds one through createFragmentAndCache; unknown ids return
     * null and are never stored, so they are retried on each call.
     */
    private fun getFragmentForBottomNavigationItemFromCache(id: String): Fragment? {
        val cachedFragment = if (mainFragmentCache.containsKey(id)) {
            mainFragmentCache[id]
        } else {
            null
        }

        val fragment = if (cachedFragment != null) {
            cachedFragment
        } else {
            createFragmentAndCache(id)
        }

        return fragment
    }

    /**
     * Each known id gets a new fragment stored under that id, so later lookups reuse the same
     * instance, including a blank fallback from createPlusFragment.
     */
    private fun createFragmentAndCache(id: String): Fragment? {
        return when (id) {
            PLUS_FRAGMENT_ID -> {
                val plusFragment = createPlusFragment()
                mainFragmentCache[id] = plusFragment
                plusFragment
            }
            GAMES_FRAGMENT_ID -> {
                val gamesFragment = createGamesFragment()
                mainFragmentCache[id] = gamesFragment
                gamesFragment
            }
            MY_CONTENT_FRAGMENT_ID -> {
                val myContentFragment = createMyContentFragment()
                mainFragmentCache[id] = myContentFragment
                myContentFragment
            }
            HOME_FRAGMENT_ID -> {
                val homeFragment = createHomeFragment()
                mainFragmentCache[id] = homeFragment
                homeFragment
            }
            else -> null
        }
    }

    private fun createHomeFragment(): Fragment {
        val ressortPagerFragment = RessortPagerFragment()

        return ressortPagerFragment
    }

    private fun createPlusFragment(): Fragment {
        try {
            val title = "Plus"
            if (App.firebaseDataHolder != null) {
                val localEditions =
                        App.firebaseDataHolder.config.localEditions
                // first() throws on an empty edition list; the exception is printed and the blank
                // fragment below is returned instead.
                val url = localEditions.first()?.ressortUrl
                val bundle = Bundle()
                bundle.putString("title", title)
                bundle.putBoolean(IS_MAIN_FRAGMENT, true)
                // Appends the path to the first edition's ressortUrl, e.g. ressortUrl R gives
                // R/plus-artikel/; a null ressortUrl is rendered as the text null.
                bundle.putString("url", "$url/plus-artikel/")
                val fragment = WebRessortFragment()
                fragment.arguments = bundle
                return fragment
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when the data holder is null or building failed; this plain Fragment is cached
        // like any other tab fragment.
        return Fragment()
    }

    private fun createGamesFragment(): Fragment {
        val title = "Spiele"
        // Falls back to the relative default path when config, funkeConf or gamesTabUrl is null.
        var url = App.firebaseDataHolder.config?.funkeConf?.gamesTabUrl ?: "/app-page/games/"
        // Relative paths get the first edition's ressortUrl in front, e.g. the default with
        // ressortUrl R becomes R/app-page/games/; paths starting with http are kept. Nothing here
        // is caught, so a failure reaches the caller of openMainFragment.
        if (!url.startsWith("http")) {
            url = "${App.firebaseDataHolder.config?.localEditions?.first()?.ressortUrl}$url"
        }

        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putBoolean(IS_MAIN_FRAGMENT, true)
        bundle.putString("url", url)

        val fragment = WebRessortFragment()
        fragment.arguments = bundle

        return fragment
    }

    private fun createMyContentFragment(): Fragment {
        return MyContentPagerFragment()
    }

    // region private Helpers
    private fun hideMainAndKillSecondaryFragments() {
        try {
            // OnboardingFragment, BottomSheetFragment and UpdateOnboardingFragment are left
            // untouched, neither hidden nor removed.
            for (it in fragmentManager.fragments) {
                if (it is OnboardingFragment || it is BottomSheetFragment || it is UpdateOnboardingFragment) continue
                // Fragments whose arguments lack the flag or set it false are removed. Fragments
                // without arguments or with the flag true count as main and are just hidden, which
                // keeps cached tab fragments alive.
                val isSecondaryFragment = it.arguments?.getBoolean(IS_MAIN_FRAGMENT) == false
                if (isSecondaryFragment) {
                    // Removal commits synchronously with commitNow, while hiding is queued with
                    // commit.
                    fragmentManager.beginTransaction().remove(it).commitNow()
                } else {
                    fragmentManager.beginTransaction().hide(it).commit()
                }
            }
        } catch (e: Exception) {
            // An exception ends the loop, so fragments after the failing one keep their state.
            Timber.e(e)
        }
    }
    // endregion

    fun getMainFragment(myContentFragmentId: String): Fragment? {
        // Returns null both when no fragment has the tag and when the lookup throws; the exception
        // is logged.
        return try {
            fragmentManager.findFragmentByTag(myContentFragmentId)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
