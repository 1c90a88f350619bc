package de.fenrevia.audioplayer.styles.v2styles

import de.fenrevia.audioplayer.styles.FullPlayerStyle

/**
 * Colors of the sheets the V2 player opens: background, texts and icons (primary), secondary
 * texts and the lines between rows.
 */
data class FullPlayerStyleV2(
    val backgroundColor: Int?,
    val primaryColor: Int?,
    val secondaryColor: Int?,
    val dividerColor: Int?
) : FullPlayerStyle()
