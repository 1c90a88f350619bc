package de.fenrevia.funke_newsapp.presentation.page.paywall.modal

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.idleMainLooper
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandler
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.presentation.page.paywall.PaywallFragment
import de.fenrevia.funke_newsapp.useEdition

import newsbackend.NewsBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaywallModalTest {

    @Test
    fun pageOpeningThePaymentModalShowsThePaywallFullScreen() {
        val backend = NewsBackend.start(0)
        useEdition("${backend.url()}/edition/nord")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.mainViewModel.onFirebaseConfigReady.value = true

        NativeScreenHandler {}.postMessage("""{"action":"openCustomModal","type":"payment"}""")
        idleMainLooper()

        val modal = activity.supportFragmentManager.findFragmentByTag(PaywallModal::class.java.name)
        assertTrue(modal is PaywallModal)
        assertTrue(modal!!.childFragmentManager.findFragmentById(R.id.paywall_modal_container) is PaywallFragment)
        backend.stop()
    }
}
