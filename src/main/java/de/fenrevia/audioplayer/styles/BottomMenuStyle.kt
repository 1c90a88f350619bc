package de.fenrevia.audioplayer.styles

/**
 * Look of the bottom menu sheet and its rows; a null leaves that part as the layout draws it.
 */
data class BottomMenuStyle(
    val containerViewBackgroundColor: Int?,
    val dividerColor: Int?,
    val menuItemTextStyle: TextViewStyle?,
    val menuTitleTextStyle: TextViewStyle?,
    val menuItemIconColor: Int?
)
