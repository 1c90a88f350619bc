/*
 * Supplies a ViewPager2 with one WebRessortFragment per item of a nullable ressort list. setData
 * swaps the list and refreshes all pages. Each created fragment is kept in a position map so the
 * host can later find a page by ressort id and activate, scroll or toggle weather pulling on it.
 * Calls for positions whose fragment has not been created yet do nothing.
 */
package de.fenrevia.funke_newsapp.presentation.page.ressortpager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import de.fenrevia.funke_newsapp.presentation.model.ressort.RessortItemViewModel
import de.fenrevia.funke_newsapp.presentation.page.website.WebRessortFragment
import timber.log.Timber

class RessortPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private var data: List<RessortItemViewModel>? = null
    /**
     * Filled only in createFragment; creating a page again for a position replaces that entry.
     */
    private val fragmentMap = HashMap<Int, WebRessortFragment>()

    fun setData(data: List<RessortItemViewModel>?) {
        this.data = data
        notifyDataSetChanged()
    }

    // Erzeugt für jede Position ein WebRessortFragment mit den Daten des Ressorts.
    override fun createFragment(position: Int): Fragment {
        val model = data?.get(position)

        val fragment = WebRessortFragment()

        val args = Bundle()

        args.putString("title", model?.ressortTitle)
        args.putString("url", model?.url)
        args.putString("id", model?.id) // Hier wird die ID übergeben
        if (model != null) {
            args.putBoolean("showRegionSelectionItem", model.shouldShowRegionSelectionItem)
        }
        args.putBoolean("isMainFragment", true)
        // Only page 0 gets false here, so later pages receive the postpone flag.
        args.putBoolean("should_postpone_activation", position > 0)

        fragment.arguments = args

        // Speichere das Fragment in der Map
        fragmentMap[position] = fragment

        return fragment
    }

    fun getResortIndexById(resortId: String?): Int {
        // Searches only fragments already created; null or empty bundle ids never match, and -1
        // means no match.
        return fragmentMap.filter { entry ->
            val fragment: WebRessortFragment = entry.value
            val bundleId = fragment.ressortBundleId
            return@filter !bundleId.isNullOrEmpty() && bundleId == resortId
        }.keys.firstOrNull() ?: -1
    }

    //Wieviele Items sind im Adapter
    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * The !! is reached only when data is set, because a null list gives an item count of 0.
     */
    override fun getItemId(position: Int): Long = itemKey(position, data!![position])

    override fun containsItem(itemId: Long): Boolean =
        data?.withIndex()?.any { itemKey(it.index, it.value) == itemId } ?: false

    private fun itemKey(position: Int, model: RessortItemViewModel): Long {
        val contentHash = listOf(model.id, model.url, model.ressortTitle, model.shouldShowRegionSelectionItem).hashCode()
        // Position goes in the upper 32 bits and the content hash in the lower 32, so the id
        // changes when content changes. The mask stops a negative hash from overwriting the
        // position bits: position 2 with hash -1 gives 0x2FFFFFFFF.
        return (position.toLong() shl 32) or (contentHash.toLong() and 0xFFFFFFFFL)
    }

    fun getPageTitle(position: Int): CharSequence {
        return if (data != null && data!!.size > position) {
            data!![position].ressortTitle
        } else {
            ""
        }
    }

    fun getDataAtPosition(position: Int?): RessortItemViewModel? {
        // Returns null for a null position, an empty list or an index past the end.
        if (data != null && (position == null || data!!.isEmpty() || data!!.size - 1 < position)) {
            return null
        }

        return if (position == null || data == null) null else data!![position]
    }

    fun maybeActivateFragment(position: Int) {
        // An exception from activation is logged, not passed on.
        try {
            val fragment = fragmentMap[position]
            fragment?.maybeActivate()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun disableWeatherWidgetPull(position: Int) {
        fragmentMap[position]?.disableWeatherWidgetPull()
    }

    fun enableWeatherWidgetPull(position: Int) {
        fragmentMap[position]?.enableWeatherWidgetPull()
    }


    fun scrollToTop(position: Int = 0) {
        fragmentMap[position]?.scrollToTop()
    }

}
