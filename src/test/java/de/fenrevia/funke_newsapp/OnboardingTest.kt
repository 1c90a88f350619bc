/*
 * Robolectric tests of the first-run onboarding and of the update onboarding, each against its own
 * NewsBackend. The flows tap through the pages by id and by text, and wait on the screen dump for
 * each next page. They then check the resulting screen, the CleverPush subscription topics and,
 * after a finish and a fresh launch, what the app kept. No onboarding flags are set before launch,
 * except that the update test sets ONBOARDING_SEEN alone.
 */
package de.fenrevia.funke_newsapp

import android.Manifest
import com.cleverpush.CleverPush
import newsbackend.NewsBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun continuingWithTheSecondRegionAndATopicLandsOnNewsAndALaterStartShowsThatRegion() {
        shadowOf(App.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val first = LaunchApp.launch(null)

        first.tap("#continueButton")
        first.awaitScreen { "#configRessortTitle  \"Hafen\"" in it }
        first.shownView("#configurationList").scrollBy(0, 200) // a small screen shows one region at a time
        first.tap("Altstadt")
        // The region is confirmed first; the continue button then moves on to the notification
        // topics.
        first.tap("#confirmButton")
        first.tap("#continueButton")
        first.awaitScreen { "#notificationTitle  \"Sport\"" in it }
        first.switchOf("Sport").performClick()
        first.tap("#configNotificationConfirm")

        // The flow counts as ended once OnboardingFragment has left the dump, and that dump is
        // then checked for the news pager.
        val news = first.awaitScreen { "OnboardingFragment" !in it }
        assertTrue(news, news.contains("Fragment: RessortPagerFragment"))
        // The expected set also holds eilmeldungen, which no step here switches on.
        assertEquals(setOf("eilmeldungen", "sport"), CleverPush.getInstance(first).subscriptionTopics)

        first.finish()
        val later = LaunchApp.launch(null)
        later.openSection("Lokales")
        assertTrue(later.sectionUrl("lokales"), later.sectionUrl("lokales").contains("/altstadt/"))
    }

    @Test
    fun skippingBothPagesLandsOnNewsWithoutPushTopics() {
        val activity = LaunchApp.launch(null)

        activity.tap("#skipButton")
        // The test waits for Immer informiert, the second page's text, so that the second skip is
        // not tapped on the first page again.
        activity.awaitScreen { "Immer informiert" in it }
        activity.tap("#skipButton")

        val news = activity.awaitScreen { "OnboardingFragment" !in it }
        assertTrue(news, news.contains("Fragment: RessortPagerFragment"))
        assertEquals(emptySet<String>(), CleverPush.getInstance(activity).subscriptionTopics)
    }

    @Test
    fun anUpdatedAppShowsItsUpdateOnboardingOnceAndItsContinueOpensTheMenuTooltip() {
        val preferences = App.getComponent().dataModule.sharedPreferencesModule
        // Unlike onboardingSeen(), only ONBOARDING_SEEN is set, so the update onboarding is still
        // due.
        preferences.putBooleanSynchronously("ONBOARDING_SEEN", true)
        val activity = LaunchApp.launch(null)

        activity.awaitScreen { "Fragment: UpdateOnboardingFragment" in it }
        activity.tap("#continueButton")
        // Both conditions must hold in the same dump: the update page is gone and the menu tooltip
        // is shown.
        val news = activity.awaitScreen { "UpdateOnboardingFragment" !in it && "Fragment: BottomSheetTooltip" in it }
        assertTrue(news, news.contains("Fragment: RessortPagerFragment"))
        assertTrue(preferences.getBooleanSynchronously("UPDATE_ONBOARDING_SEEN", false))

        activity.finish()
        // The second launch must reach the pager without the update page, which shows the flag was
        // kept.
        val later = LaunchApp.launch(null).awaitScreen { "Fragment: RessortPagerFragment" in it }
        assertFalse(later, later.contains("UpdateOnboardingFragment"))
    }
}
