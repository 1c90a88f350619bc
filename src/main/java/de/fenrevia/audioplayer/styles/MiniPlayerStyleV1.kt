/*
 * Carries the mini player's colours and text styles as a MiniPlayerStyle; every field, even each
 * background-pair colour, may be null.
 */
package de.fenrevia.audioplayer.styles

import kotlin.Pair

data class MiniPlayerStyleV1(
    val containerViewBackgroundColor: Int?,
    val playerViewBackgroundColor: Pair<Int?, Int?>?,
    val playerPlayButtonColor: Int?,
    val playerLoadingAnimationColor: Int?,
    val playerTitleTextViewStyle: TextViewStyle?,
    val playerSubTitleTextViewStyle: TextViewStyle?,
): MiniPlayerStyle()
