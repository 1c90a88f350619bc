/*
 * One menu row: id is required, children make it expandable, and the adapter flips the mutable
 * isExpanded flag.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu

data class MenuItem(
    val title: String? = null,
    var isExpanded: Boolean = false,
    val children: List<MenuItem> = emptyList(),
    val id: String,
    val url: String? = null,
    val type: MenuItemType = MenuItemType.NORMAL,
    val iconResId: Int? = null,
    val rightIconResId: Int? = null,
    val additionalInfo: String? = null
)
