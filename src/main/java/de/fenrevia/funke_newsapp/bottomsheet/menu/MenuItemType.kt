/*
 * Kinds of menu rows; the adapter gives each its own row layout.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu

enum class MenuItemType {
    NORMAL,
    DIVIDER,
    SETTINGS,
    VERSION_PIN,
    SEARCH,
    CHANGE_ENVIRONMENT
}
