/*
 * Robolectric tests of how the consent manager acts on consent data that the preferences service
 * has stored: whether checkAndOpen shows the consent layer as a dialog, and what
 * getStatusForVendor answers. The activity, the preferences service and the manager are built
 * lazily over one activity. Each test writes through prefs before it asks the manager, so the
 * results depend on both reading the same stored data.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Application
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CMPManagerTest {

    /**
     * setup() runs the activity through create, start and resume, so the consent dialog has a live
     * window to attach to.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val prefs by lazy { CMPUserPreferencesServiceImpl(activity) }
    private val manager by lazy {
        CMPManager.getInstance(
            activity = activity,
            urlConfig = UrlConfig(id = "code", domain = "cmp.example", language = "EN", appName = "Test App"),
            layerConfig = ConsentLayerUIConfig(),
            delegate = object : CMPManagerDelegate {
                // The callbacks are left empty because the tests judge only by the dialogs shown
                // and the checkAndOpen result.
                override fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>) {}
                override fun didShowConsentLayer() {}
                override fun didCloseConsentLayer() {}
                override fun didReceiveError(error: String) {}
            }
        ).also { it.setActivity(activity) }
    }

    @Test
    fun checkAndOpenOpensUnlessAParsableConsentWithConsentStringIsStored() {
        // Each triple holds the stored JSON (null clears the data), isServiceChange, and whether a
        // dialog must appear. Only the fifth case, with cmpString, a non-empty consentstring and
        // no service change, expects no dialog.
        val cases = listOf(
            Triple(null, false, true),
            Triple("""{"cmpString":"C"}""", false, true),
            Triple("""{"cmpString":"C","consentstring":""}""", false, true),
            Triple("""{"consentstring":"TC","vendorConsents":"not a map"}""", false, true),
            Triple("""{"cmpString":"C","consentstring":"TC"}""", false, false),
            Triple("""{"cmpString":"C","consentstring":"TC"}""", true, true)
        )
        for ((json, isServiceChange, opens) in cases) {
            if (json == null) prefs.resetConsentManagementData() else prefs.saveConsentData(json, "\"C\"")
            // ShadowDialog's list keeps the dialogs from earlier iterations, so a new dialog shows
            // only as growth past this count.
            val shownBefore = ShadowDialog.getShownDialogs().size
            var result: Result<Unit>? = null

            manager.checkAndOpen(isServiceChange) { result = it }
            // Runs the work posted to the main looper, so the dialog and the completion callback
            // happen before the asserts.
            shadowOf(Looper.getMainLooper()).idle()

            assertEquals("$json / $isServiceChange", opens, ShadowDialog.getShownDialogs().size > shownBefore)
            // Success is expected whether or not the layer opened.
            assertEquals(Result.success(Unit), result)
        }
    }

    @Test
    fun vendorStatusIsAnsweredFromTheStoredConsent() {
        assertEquals(ConsentStatus.CHOICE_DOESNT_EXIST, manager.getStatusForVendor("s26"))

        prefs.saveConsentData("""{"consentstring":"TC"}""", "\"C\"")
        // A consent without vendorConsents still counts as no choice.
        assertEquals(ConsentStatus.CHOICE_DOESNT_EXIST, manager.getStatusForVendor("s26"))

        prefs.saveConsentData("""{"consentstring":"TC","vendorConsents":{"s26":true,"s27":false}}""", "\"C\"")
        // Asking for S26 finds s26, so vendor ids are matched regardless of case.
        assertEquals(ConsentStatus.GRANTED, manager.getStatusForVendor("S26"))
        assertEquals(ConsentStatus.DENIED, manager.getStatusForVendor("s27"))
        // Once a vendor map exists, a vendor that is not listed reads as denied rather than as no
        // choice.
        assertEquals(ConsentStatus.DENIED, manager.getStatusForVendor("s99"))
    }
}
