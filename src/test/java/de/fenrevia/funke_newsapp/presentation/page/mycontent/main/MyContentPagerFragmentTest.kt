package de.fenrevia.funke_newsapp.presentation.page.mycontent.main

import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.ScreenHostActivity
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.BottomNavigationHelper
import de.fenrevia.funke_newsapp.useEdition

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyContentPagerFragmentTest {

    @Test
    fun myContentTabShowsNotificationsBookmarksAndReadArticles() {
        useEdition("http://127.0.0.1:9/nord")
        val activity = Robolectric.buildActivity(ScreenHostActivity::class.java).setup().get()

        BottomNavigationHelper(activity.supportFragmentManager, { _, _ -> }, { })
            .openMainFragment(BottomNavigationHelper.MY_CONTENT_FRAGMENT_ID)
        idleMainLooper()

        val fragment = activity.supportFragmentManager.findFragmentByTag(BottomNavigationHelper.MY_CONTENT_FRAGMENT_ID)
        assertTrue(fragment is MyContentPagerFragment)
        val view = fragment!!.requireView()
        assertTrue(view.findViewById<ViewPager2>(R.id.viewPager).adapter is MyContentPagerAdapter)
        val tabs = view.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(
            listOf("Benachrichtigungen", "Merkliste", "Gelesen"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_text).text.toString() }
        )
    }
}
