/*
 * Resolves navigation choices in the ressort menu: which child of a top-menu ressort is selected,
 * what path a ressort id maps to, and which top-level ressort owns a given id. The selected child
 * is kept in shared preferences under a key built by Util.getRessortIdKey. selectSubRessort writes
 * that key, and the two getters read it back, falling back to the first child when nothing is
 * stored. Lookups walk either MainViewModel's top menu or the top menu of the first tab in
 * App.structure. Every method except getRessortPath catches exceptions and returns an empty string
 * or null instead.
 */
package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessort
import de.fenrevia.funke_newsapp.data.app.model.structure.StructureRessortChild
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainViewModel
import timber.log.Timber
import java.util.Locale

object SelectionHelper {

    /**
     * Returns the id of the child matching the stored selection, or the first child's id when
     * nothing is stored. Returns "" if the parent is not in the top menu, children is null, or the
     * lookup throws; first() on an empty child list throws and lands in the catch.
     */
    fun getSelectedSubRessortId(parentRessortId: String): String {
        var subRessortId = ""
        try {
            MainViewModel.getTopMenu()?.forEach{ ressort ->
                if (ressort.id?.contentEquals(parentRessortId) == true) {
                    val ressortIdKey = Util.getRessortIdKey(parentRessortId.lowercase(Locale.getDefault()))
                    val storedSubRessortId = App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(ressortIdKey, null)
                    if (storedSubRessortId != null) {
                        // A stored id that matches no child does not fall back to the first child;
                        // the early return yields the still-empty "".
                        subRessortId = ressort.children?.firstOrNull { it.id == storedSubRessortId }?.id ?: return subRessortId
                    } else {
                        subRessortId = ressort.children?.first()?.id ?: return subRessortId
                    }
                    return subRessortId
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return ""
    }

    /**
     * Same lookup as getSelectedSubRessortId but yields the child's title, so a matching child
     * whose title is null also gives "".
     */
    fun getSelectedSubRessortTitle(parentRessortId: String): String {
        var subRessortTitle = ""
        try {
            MainViewModel.getTopMenu()?.forEach{ ressort ->
                if (ressort.id?.contentEquals(parentRessortId) == true) {
                    val ressortIdKey = Util.getRessortIdKey(parentRessortId.lowercase(Locale.getDefault()))
                    val storedSubRessortId = App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(ressortIdKey, null)
                    if (storedSubRessortId != null) {
                        subRessortTitle = ressort.children?.firstOrNull { it.id == storedSubRessortId }?.title ?: return subRessortTitle
                    } else {
                        subRessortTitle = ressort.children?.first()?.title ?: return subRessortTitle
                    }
                    return subRessortTitle
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return ""
    }

    /**
     * Checks each top-menu ressort of the first tab and then its children before moving on, so an
     * earlier match wins. The match's url is preferred over its id. With no tabs or no match the
     * input comes back unchanged, e.g. an unknown "x" yields "x". This lookup does not catch
     * exceptions.
     */
    fun getRessortPath(ressortId: String): String {
        return App.structure.tabs.firstOrNull()?.let { tab ->
            tab.topmenu.forEach { ressort ->
                if (ressort.id == ressortId) {
                    return ressort.url ?: ressort.id
                }
                val matchingChild = ressort.children?.firstOrNull { it.id == ressortId }
                matchingChild?.let {
                    return it.url ?: it.id
                }
            }
            ressortId
        } ?: ressortId
    }

    /**
     * Any failure while writing is only logged, so the caller cannot tell whether the selection
     * was stored.
     */
    fun selectSubRessort(ressortId: String, subRessortId: String) {
        try {
            val ressortIdKey = Util.getRessortIdKey(ressortId)
            App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(ressortIdKey, subRessortId)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Prefers a top-level ressort with this id, else the top-level ressort that has it as a child;
     * null when neither exists or an exception is printed.
     */
    fun getResortData(ressortId: String?): StructureRessort? {
        var resort: StructureRessort? = null
        try {
            App.structure.tabs.firstOrNull()?.topmenu?.firstOrNull { it.id == ressortId }?.let {
                resort = it
            } ?: run {
                App.structure.tabs.firstOrNull()?.topmenu?.firstOrNull { resort -> resort.children.any { it.id == ressortId } }?.let {
                    resort = it
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resort
    }

    fun getParentAndSiblings(ressortId: String?): Pair<String?, List<StructureRessortChild>?>?  {
        try {
            // The input is first mapped to its selected child id, so the search below finds that
            // child's parent. If no ressort or child has the resolved id the result is Pair(null,
            // null); null itself is returned only after a caught exception.
            val subRessortId = ressortId?.let { SelectionHelper.getSelectedSubRessortId(it) }
            val resort: StructureRessort? = App.structure.tabs.firstOrNull()?.topmenu?.firstOrNull { it.id == subRessortId }
                ?: App.structure.tabs.firstOrNull()?.topmenu?.firstOrNull {
                    resort -> resort.children?.any { it.id == subRessortId } == true
                }
            return Pair(resort?.id, resort?.children)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
