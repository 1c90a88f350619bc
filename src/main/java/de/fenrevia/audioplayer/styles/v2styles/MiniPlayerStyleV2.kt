package de.fenrevia.audioplayer.styles.v2styles

import de.fenrevia.audioplayer.styles.MiniPlayerStyle
import de.fenrevia.audioplayer.styles.TextViewStyle

/**
 * Every field is nullable; a null leaves that element as the layout draws it. The progress bar
 * color is a start and end color pair.
 */
data class MiniPlayerStyleV2(
    val containerViewBackgroundColor: Int?,
    val playerViewBackgroundColor: Pair<Int?, Int?>?,
    val playerPlayButtonColor: Int?,
    val playerLoadingAnimationColor: Int?,
    val playerTitleTextViewStyle: TextViewStyle?,
    val playerSubTitleTextViewStyle: TextViewStyle?,
    val playerTimePassedTextViewStyle: TextViewStyle?,
    val playerTimeLeftTextViewStyle: TextViewStyle?,
    val expandedProgressBarColor: Pair<Int, Int>?,
    val expandedProgressBarThumbColor: Int?
) : MiniPlayerStyle()
