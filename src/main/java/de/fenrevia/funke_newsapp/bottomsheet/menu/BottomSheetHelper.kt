/*
 * Builds the side menu's item list and remembers which bottom sheet was last opened. getMenuItems
 * produces a fixed order: search, the first tab's top-menu sections, a profile divider, the
 * profile entry and settings links, a version pin and, on staging only, an environment switch.
 * saveSheetEvent writes the sheet type name and its parameters as JSON into shared preferences.
 * getLastSheetEvent reads them back into a pair, and clearLastSheetEvent writes both keys as null.
 * Each preference access catches exceptions and only prints them.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.bottomsheet.main.SheetType
import org.json.JSONObject

object BottomSheetHelper {
    const val MENU_ID_VERSION_PIN = "version_pin"
    const val MENU_ID_NOTIFICATIONS = "notifications"
    const val MENU_ID_SEARCH = "search"
    const val MENU_ID_PROFILE_LOGGED_IN = "profile_logged"
    const val MENU_ID_PROFILE_NOT_LOGGED_IN = "profile_not_logged"
    const val MENU_ID_PRIVACY = "privacy"
    const val MENU_ID_CMP = "cmp"
    const val MENU_ID_IMPRINT = "imprint"
    const val MENU_ID_DARK_MODE = "dark_mode"
    const val MENU_ID_CHANGE_ENVIRONMENT: String = "change_environment"
    fun getMenuItems(): List<MenuItem> {
        val items = mutableListOf<MenuItem>()

        items.add(MenuItem(id = MENU_ID_SEARCH, children = emptyList(), type = MenuItemType.SEARCH))

        // Only the first tab's top menu is used; with no tabs or no top menu the chain yields null
        // and no section items are added. Each section keeps its order and carries its children as
        // flat items, and a null child list becomes an empty one.
        App.structure.tabs.firstOrNull()?.topmenu?.mapNotNull { ressort ->
            val children = ressort.children?.map {
                MenuItem(
                    title = cutFirstMeine(it.title),
                    children = emptyList(),
                    id = it.id,
                    url = it.url,
                    type = MenuItemType.NORMAL
                )
            } ?: emptyList()
            // Sections whose id is "home", or whose title is "home" in any letter case, map to
            // null, which mapNotNull then drops.
            if (ressort.id != "home" && ressort.title.lowercase() != "home") {
                MenuItem(
                    id = ressort.id,
                    title = cutFirstMeine(ressort.title),
                    url = ressort.url,
                    children = children,
                    type = MenuItemType.NORMAL
                )
            } else null
        }?.let {
            items.addAll(it)
        }

        // A divider titled with the profile heading separates the sections from the account and
        // settings entries.
        items.add(MenuItem(title = "Mein Profil", children = emptyList(), id = "profile_section_divider", type = MenuItemType.DIVIDER))
        val nameExplicit = getDisplayNameExplicit()
        // The title and id depend on whether a display name exists, which happens only when there
        // is a current user. The subscription icon is added only when that user's isSubscribed is
        // true.
        items.add(MenuItem(title = nameExplicit ?: "Anmelden", id = if (nameExplicit != null) MENU_ID_PROFILE_LOGGED_IN else MENU_ID_PROFILE_NOT_LOGGED_IN, type = MenuItemType.SETTINGS, iconResId = R.drawable.ic_person, rightIconResId = if (nameExplicit != null && App.getComponent().dataModule.userRepository.currentUser?.isSubscribed == true) R.drawable.ic_abo else null))
        items.add(MenuItem(title = "Dunkelmodus", id = MENU_ID_DARK_MODE, type = MenuItemType.SETTINGS, iconResId = R.drawable.ic_contrast))
        items.add(MenuItem(title = "Benachrichtigungen", id = MENU_ID_NOTIFICATIONS, type = MenuItemType.SETTINGS, iconResId = R.drawable.ic_bell))
        items.add(MenuItem(title = "Datenschutzerklärung", id = MENU_ID_PRIVACY, type = MenuItemType.SETTINGS, iconResId = R.drawable.ic_shield))
        items.add(MenuItem(title = "Datenschutzcenter", id = MENU_ID_CMP, type = MenuItemType.SETTINGS, iconResId = R.drawable.ic_shield))
        items.add(MenuItem(title = "Impressum", id = MENU_ID_IMPRINT, type = MenuItemType.SETTINGS, iconResId = R.drawable.ic_notes))

        items.add(MenuItem(type = MenuItemType.VERSION_PIN, id = MENU_ID_VERSION_PIN))

        // The environment switch is appended last, and only when the isStaging preference is true.
        if (App.getComponent().dataModule.sharedPreferencesModule.getBooleanSynchronously("isStaging")) {
            items.add(MenuItem(type = MenuItemType.CHANGE_ENVIRONMENT, id = MENU_ID_CHANGE_ENVIRONMENT))
        }

        return items
    }

    private const val KEY_LAST_SHEET_TYPE = "last_sheet_type"
    private const val KEY_LAST_SHEET_PARAMS = "last_sheet_params"

    fun saveSheetEvent(sheetType: SheetType, params: Map<String, String>?) {
        try {
            // The type is stored by its enum name so that getLastSheetEvent can map it back with
            // valueOf.
            App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(KEY_LAST_SHEET_TYPE, sheetType.name)
            if (params != null) {
                val jsonObject = JSONObject()
                params.forEach { (key, value) ->
                    jsonObject.put(key, value)
                }
                // Params become one JSON object of string values, for example {"id":"42"}. Null
                // params write null to the params key, which replaces any value saved for an
                // earlier sheet.
                App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(KEY_LAST_SHEET_PARAMS, jsonObject.toString())
            } else {
                App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(KEY_LAST_SHEET_PARAMS, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getLastSheetEvent(): Pair<SheetType, Map<String, String>?>? {
        return try {
            // With no stored type there is no saved event, so null is returned at once.
            val typeStr = App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(KEY_LAST_SHEET_TYPE, null) ?: return null
            val type = try {
                // A stored name that matches no SheetType value makes the whole result null.
                SheetType.valueOf(typeStr)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                return null
            }
            val paramsStr =  App.getComponent().dataModule.sharedPreferencesModule.getStringSynchronously(KEY_LAST_SHEET_PARAMS, null)
            // A missing params string gives null params, while a stored JSON object is copied key
            // by key into a string map. Malformed JSON throws, is caught below, and makes the
            // result null.
            val params = if (paramsStr != null) {
                val jsonObject = JSONObject(paramsStr)
                val map = mutableMapOf<String, String>()
                jsonObject.keys().forEach { key ->
                    map[key] = jsonObject.getString(key)
                }
                map
            } else {
                null
            }
            Pair(type, params)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun clearLastSheetEvent() {
        try {
            // Both keys are written as null, the same value saveSheetEvent writes for absent
            // params.
            App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(KEY_LAST_SHEET_TYPE, null)
            App.getComponent().dataModule.sharedPreferencesModule.putStringSynchronously(KEY_LAST_SHEET_PARAMS, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Strips the possessive "Mein " / "Meine " from ressort titles
    private fun cutFirstMeine(pTitle: String): String {
        var title = pTitle
        // Only one of the two forms is removed, though every occurrence of it, and then the ends
        // are trimmed. For example, "Meine Stadt" contains no "Mein ", so the else branch turns it
        // into "Stadt".
        if(title.contains("Mein ")) {
            title = title.replace("Mein ", "").trim()
        } else if(title.contains("Meine ")) {
            title = title.replace("Meine ", "").trim()
        }
        return title
    }

    private fun getDisplayNameExplicit(): String? {
        val user = App.getComponent().dataModule.userRepository.currentUser
        // surname holds the trimmed first name and lastname the trimmed last name, so names made
        // only of whitespace count as empty.
        val surname = user?.userFirstName?.trim()
        val lastname = user?.userLastName?.trim()
        return when {
            // Null without a user, so the menu offers sign-in; a user without names gets "Mein Konto".
            user == null -> null
            surname == null && lastname == null -> "Mein Konto"
            surname.isNullOrEmpty() && lastname.isNullOrEmpty() -> "Mein Konto"
            // When one name is empty, the other one is returned alone.
            surname.isNullOrEmpty() -> lastname
            lastname.isNullOrEmpty() -> surname
            // When the first name already contains the last name, ignoring case, only the first
            // name is shown: first "Anna Berg" with last "berg" gives "Anna Berg". Otherwise the
            // two are joined, so "Anna" and "Berg" give "Anna Berg".
            surname.contains(lastname, true) -> surname
            else -> "$surname $lastname"
        }
    }
}
