/*
 * Maps the three pager positions to the push inbox, bookmarks and read-articles pages, and creates
 * a new fragment each time the pager asks for one. FragmentStateAdapter keeps and restores the
 * created fragments, so this class holds no state. Two private builders make web ressort pages
 * from the region selection and the config.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.presentation.page.mycontent.bookmark.BookmarksFragment
import de.fenrevia.funke_newsapp.presentation.page.mycontent.read.ReadArticlesFragment
import de.fenrevia.funke_newsapp.presentation.page.push.PushInboxFragment
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment
import de.fenrevia.funke_newsapp.util.FunkeUtils
import de.fenrevia.funke_newsapp.util.SelectionHelper

class MyContentPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return PAGER_SIZE
    }

    override fun createFragment(position: Int): Fragment {
        // Any position outside 0 to 2 returns an empty Fragment instead of failing. With
        // PAGER_SIZE at 3, the pager never asks for such a position.
        return when (position) {
            PUSH_INBOX_INDEX -> PushInboxFragment()
            BOOKMARKS_INDEX ->  BookmarksFragment()
            READ_ARTICLES_INDEX -> ReadArticlesFragment()
            else -> Fragment() // Dummy
        }
    }

    private fun createMyRegionWebRessort(): Fragment {
        // If the remote config has no onboarding region id, the region falls back to "bezirke".
        // The title and sub-ressort id are then looked up for that region.
        val regionId = App.getFirebaseDataHolder().config.onboardingRegionId ?: "bezirke"
        val title = SelectionHelper.getSelectedSubRessortTitle(regionId)
        val defaultRegionSubRessortId: String? = SelectionHelper.getSelectedSubRessortId(regionId)
        // If no sub-ressort is selected, url stays null, and that null is still put into the
        // bundle.
        val url: String? = defaultRegionSubRessortId?.let { FunkeUtils.getFinalUrl(it) }

        return WebRessortFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("url", url)
                putString("id", regionId)
                putBoolean("showRegionSelectionItem", true)
                putBoolean("isMainFragment", true)
                putBoolean("should_postpone_activation", false)
            }
        }
    }

    private fun createRecommendationsRessort(): Fragment {
        return WebRessortFragment()
    }

    companion object {
        private const val PUSH_INBOX_INDEX = 0
        private const val BOOKMARKS_INDEX = 1
        private const val READ_ARTICLES_INDEX = 2

        /**
         * Must match the number of index constants above.
         */
        private const val PAGER_SIZE = 3
    }
}
