/*
 * Checks that fetching an edition's structure from the test backend also publishes it app-wide.
 * The returned structure must equal App.structure, and the id of the first top-menu entry of the
 * first tab must be stored as the start ressort id in shared preferences. JUnit builds a new
 * instance per test, so every test gets its own backend, and the After method stops it.
 */
package de.fenrevia.funke_newsapp.data.app.repository.structure

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.component.module.JsonModule
import de.fenrevia.funke_newsapp.component.module.NetworkModule

import newsbackend.NewsBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StructureCloudTest {

    private val backend = NewsBackend.start(0)

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun editionStructureIsFetchedAndItsFirstRessortBecomesTheStartRessort() {
        val structure = StructureCloud(JsonModule(), NetworkModule().structureService)
            .get("${backend.url()}/edition/nord/structure")
            .blockingGet()

        // This is the entry that must have become the start ressort; indexing fails at once if the
        // structure has no tab or no menu entry.
        val firstRessort = structure.tabs[0].topmenu[0]
        assertEquals(structure, App.structure)
        assertEquals(firstRessort.id, App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously("startResortId"))
    }
}
