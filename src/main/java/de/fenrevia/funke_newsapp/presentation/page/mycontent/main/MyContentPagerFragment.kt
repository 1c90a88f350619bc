/*
 * Builds a ViewPager2 with MyContentPagerAdapter and links it to the tab row through
 * TabLayoutMediator, giving every tab a custom view with a text and a badge. The tab row is kept
 * in a field so that refreshNotificationBadge can find the first tab's badge. That method runs
 * once on view creation and can be called again later.
 */
package de.fenrevia.funke_newsapp.presentation.page.mycontent.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.push.PushController
import de.fenrevia.funke_newsapp.util.TrackingUtils

/**
 * The "My content" tab: notifications, bookmarks and read articles, one page each.
 */
class MyContentPagerFragment : BaseFragment() {
    private var tabLayout: TabLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.my_content_fragment, container, false)
        val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)
        val tabs = view.findViewById<TabLayout>(R.id.tabLayout)
        // Kept so the badge refresh, which completes asynchronously, can find the tabs later.
        tabLayout = tabs

        viewPager.adapter = MyContentPagerAdapter(this)
        TabLayoutMediator(tabs, viewPager) { tab, position ->
            tab.setCustomView(R.layout.custom_tab_with_badge)
            // Titles come from TAB_TITLES by position, so the array needs one entry for each
            // adapter page.
            tab.customView?.findViewById<TextView>(R.id.tab_text)?.setText(TAB_TITLES[position])
        }.attach()

        refreshNotificationBadge()
        return view
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("MyContentScreen")
    }

    /**
     * Shows the number of unread notifications on the notifications tab, hidden at zero.
     */
    fun refreshNotificationBadge() {
        PushController.getUnreadMessages { count ->
            activity?.runOnUiThread {
                val badge = tabLayout?.getTabAt(PUSH_INBOX_TAB)?.customView?.findViewById<TextView>(R.id.tab_badge)
                badge?.text = count.toString()
                // Example: a count of 3 shows "3". A count of 0 sets the text to "0" but hides the
                // badge.
                badge?.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Called by a region page placed in this pager; MyContentPagerAdapter creates no such page, so
     * there is no tab whose name would follow the region.
     */
    fun changeMyRegionRessortName(regionName: String?) {
    }

    companion object {
        private const val PUSH_INBOX_TAB = 0

        /**
         * In the order of MyContentPagerAdapter's pages.
         */
        private val TAB_TITLES = intArrayOf(
            R.string.mycontent_tab_notifications,
            R.string.mycontent_tab_bookmarked,
            R.string.mycontent_tab_read_articles
        )
    }
}
