package de.fenrevia.funke_newsapp.presentation.page.main.ui.main

import de.fenrevia.funke_newsapp.ScreenHostActivity
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.presentation.page.ressortpager.RessortPagerFragment
import de.fenrevia.funke_newsapp.useEdition

import newsbackend.NewsBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    @Test
    fun mainScreenHoldsTheSectionPagerUnderItsTag() {
        val backend = NewsBackend.start(0)
        useEdition("${backend.url()}/edition/nord")
        val activity = Robolectric.buildActivity(ScreenHostActivity::class.java).setup().get()

        activity.openMainFragment("News")
        idleMainLooper()

        val mainFragment = activity.supportFragmentManager.findFragmentByTag("News")
        assertTrue(mainFragment is MainFragment)
        assertTrue(mainFragment!!.childFragmentManager.findFragmentByTag(RessortPagerFragment.TAG) is RessortPagerFragment)
        backend.stop()
    }
}
