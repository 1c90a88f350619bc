/*
 * Checks that the app's configuration chain reaches the local NewsBackend. Remote Config names the
 * default edition and its structure URL, the structure service reads the menu tabs, and the
 * section service reads a section page. A second test starts no backend that answers and turns
 * staging on, so the defaults bundled in assets are served. Remote Config answers on the main
 * thread, so both tests drive the main looper until an RxJava observer holds a value or an error.
 */
package de.fenrevia.funke_newsapp.component.module

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.idleUntil
import de.fenrevia.funke_newsapp.data.app.repository.firebase.FirebaseRepository
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.util.FunkeUtils
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import kotlinx.coroutines.runBlocking
import newsbackend.NewsBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsBackendConfigTest {

    private val dataModule get() = App.getComponent().dataModule

    @Before
    fun freshRemoteConfig() {
        // The Remote Config instance is process-wide; every test starts as a fresh install would.
        FirebaseRemoteConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun structureAndSectionPageComeFromTheBackendNamedByRemoteConfig() {
        // The backend starts after the Remote Config reset and is stopped in finally, whether or
        // not the assertions pass.
        val backend = NewsBackend.start(0)
        try {
            // assertNoErrors runs before values()[0], so an error is reported as an error rather
            // than as an index failure.
            val holder = awaitOnMainLooper(dataModule.firebaseRepository.getFirebaseDataHolder()).assertNoErrors().values()[0]
            // first throws if no edition is marked as the default.
            val edition = holder.config.localEditions.first { it.isDefault }
            assertEquals("nord", edition.id)
            assertEquals("${backend.url()}/edition/nord/structure", edition.contentConfigUrl)

            val structure = runBlocking { dataModule.networkModule.structureService.getStructure(edition.contentConfigUrl) }
            assertEquals(
                listOf("Startseite", "Politik", "Sport", "Kultur", "Lokales", "Plus"),
                structure.tabs[0].topmenu.map { it.title }
            )

            // The edition and the structure are put where the app keeps them before getFinalUrl
            // resolves lokales to a json URL.
            ConfigurationManager.getInstance().currentLocalEdition = edition
            App.structure = structure
            val page = dataModule.networkModule.ressortService.getRessort(FunkeUtils.getFinalUrl("lokales", "json")).blockingGet()
            // Big teasers and teasers are joined, with a null list counted as empty, so the single
            // title means the section holds exactly one teaser.
            assertEquals(
                listOf("Hafenfest lockt Tausende an die Kaje"),
                page.components.flatMap { it.bigTeaser.orEmpty() + it.teasers.orEmpty() }.map { it.teaserTitle }
            )
        } finally {
            backend.stop()
        }
    }

    @Test
    fun stagingDefaultsFromAssetsServeWhenTheBackendIsDown() {
        // The backend is started and stopped at once, so nothing answers while the repository
        // fetches.
        NewsBackend.start(0).stop()
        dataModule.sharedPreferencesModule.putBooleanSynchronously(FirebaseRepository.IS_STAGING_KEY, true)
        val repository = dataModule.firebaseRepository

        // Even without a backend, the fetch emits exactly one value and no error.
        awaitOnMainLooper(repository.fetchUpdates()).assertNoErrors().assertValueCount(1)

        val edition = repository.getFirebaseConfigLocalEditionVal("nord")
        // The staging defaults point at a fixed local port, not at any backend started here.
        assertEquals("https://127.0.0.1:8089/edition/nord/structure", edition.contentConfigUrl)
        assertEquals("https://127.0.0.1:8089/access", edition.loginParameter.accessUrl)
    }

    /** Remote Config answers through main-thread listeners, so the main looper runs until the result is in. */
    private fun <T> awaitOnMainLooper(single: Single<T>): TestObserver<T> {
        val observer = single.test()
        // An error also ends the wait, and the caller's assertNoErrors then reports it.
        idleUntil { observer.valueCount() > 0 || observer.errorCount() > 0 }
        return observer
    }
}
