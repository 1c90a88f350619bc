/*
 * Checks that a start with a stored rejection for org.example.newsapp sends no tracking. A page
 * event is fired and the app settled, and the local NewsBackend must then have collected nothing.
 */
package de.fenrevia.funke_newsapp.consentmanager

import de.fenrevia.funke_newsapp.LaunchApp
import de.fenrevia.funke_newsapp.onboardingSeen
import de.fenrevia.funke_newsapp.storeConsent
import de.fenrevia.funke_newsapp.trackPageEvent
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RejectedConsentStartTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun aLaterStartWithARejectionSendsNoEvents() {
        onboardingSeen()
        storeConsent("""{"org.example.newsapp":false}""")
        val activity = LaunchApp.launch(null)

        trackPageEvent(activity, "Teaser Click")
        // Settling gives any send the chance to happen before the empty list is checked.
        LaunchApp.settle(activity)

        assertEquals(emptyList<Any>(), backend.collectedEvents())
    }
}
