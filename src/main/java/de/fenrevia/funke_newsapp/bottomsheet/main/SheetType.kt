/*
 * Lists the kinds of bottom sheet whose enum name BottomSheetHelper stores and later restores.
 */
package de.fenrevia.funke_newsapp.bottomsheet.main

enum class SheetType {
    NOTIFICATIONS,
    ACCOUNT_MENU,
    REGION_SELECTION,
    ENVIRONMENT_SELECTION,
    SEARCH,
    DARK_MODE
}
