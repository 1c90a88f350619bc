package de.fenrevia.audioplayer.styles.v1styles

import de.fenrevia.audioplayer.styles.BottomMenuStyle
import de.fenrevia.audioplayer.styles.FullPlayerStyle
import de.fenrevia.audioplayer.styles.SliderViewStyle
import de.fenrevia.audioplayer.styles.TextViewStyle

/**
 * Styles for the full player view.
 *
 * @property containerViewBackgroundColor The container view that encloses all other elements
 * @property closeButtonColor The close button
 * @property collapsedButtonColor The collapsed button
 * @property bottomMenuStyle Style for the bottom menu
 * @property rewindButtonColor The rewind button
 * @property forwardButtonColor The forward button
 * @property playButtonColor The play button
 * @property playerLoadingAnimationColor The loading animation
 * @property progressBarColor The progress bar
 * @property currentTimeTextViewStyle The text view with the current time
 * @property timeRemainingTextViewStyle The text view with the time remaining
 * @property playerSpeedTextViewStyle The text view with the player speed
 * @property playerSpeedButtonColor The button for the player speed
 * @property moreButtonTextViewStyle The text view with the more button text
 * @property moreButtonColor The more button
 */
data class FullPlayerStyleV1(
    val containerViewBackgroundColor: Int?,
    val closeButtonColor: Int?,
    val collapsedButtonColor: Int?,
    val bottomMenuStyle: BottomMenuStyle?,
    val rewindButtonColor: Int?,
    val forwardButtonColor: Int?,
    val playButtonColor: Int?,
    val playerLoadingAnimationColor: Int?,
    val progressBarColor: SliderViewStyle?,
    val currentTimeTextViewStyle: TextViewStyle?,
    val timeRemainingTextViewStyle: TextViewStyle?,
    val titleTextViewStyle: TextViewStyle?,
    val subTitleTextViewStyle: TextViewStyle?,
    val allEpisodesTextViewStyle: TextViewStyle?,
    val allEpisodesButtonColor: Int?,
    val playerSpeedTextViewStyle: TextViewStyle?,
    val playerSpeedButtonColor: Int?,
    val moreButtonTextViewStyle: TextViewStyle?,
    val moreButtonColor: Int?
) : FullPlayerStyle()
