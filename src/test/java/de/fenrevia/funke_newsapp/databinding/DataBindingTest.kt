/*
 * Inflates two app layouts through DataBindingUtil on an onboarded activity and checks that the
 * generated bindings expose the expected views. It also checks that the header binding reacts to
 * its enabled variable. Bindings apply variable changes only when executePendingBindings runs, so
 * each visibility check comes after that call.
 */
package de.fenrevia.funke_newsapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.launchOnboarded
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.ResortBlockHeaderViewHolder

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun dataBindingUtilBindsTheAppLayoutsThroughTheAppMapper() {
        val activity = launchOnboarded()
        val inflater = LayoutInflater.from(activity)

        // The throwaway FrameLayout parent supplies layout params, while attachToParent false
        // keeps the inflated view detached.
        val myCard = DataBindingUtil.inflate<FragmentMycardBinding>(inflater, R.layout.fragment_mycard, FrameLayout(activity), false)
        assertEquals(R.id.mycard_webview, myCard.mycardWebview.id)
        assertEquals(R.id.navigation_back_click_area, myCard.navigationBackClickArea.id)
        // The progress layout's first child must carry the progressbar id.
        assertEquals(R.id.progressbar, myCard.progressLayout.getChildAt(0).id)

        val header = DataBindingUtil.inflate<ViewResortBlockHeaderBinding>(inflater, R.layout.view_resort_block_header, FrameLayout(activity), false)
        // the holder hands the binding the config's switch, which the backend's config leaves off
        ResortBlockHeaderViewHolder(header.root, header)
        // With the config's switch off, the header root must come out GONE.
        header.executePendingBindings()
        assertEquals(View.GONE, header.root.visibility)
        // Turning the variable on and executing again must flip the root to VISIBLE.
        header.setRessortBlockEnabled(true)
        header.executePendingBindings()
        assertEquals(View.VISIBLE, header.root.visibility)
    }
}
