/*
 * Groups one set of look settings for a full player screen into a single FullPlayerStyle value:
 * nullable color ints plus nested text, slider and bottom menu styles.
 */
package de.fenrevia.audioplayer.styles

/**
 * As a data class, equal fields mean equal instances, and copy changes chosen fields; no field has
 * a default, so each must be passed.
 */
data class FullPlayerStyleDefault(
    val containerViewBackgroundColor: Int?,
    val closeButtonColor: Int?,
    val headlineCaptionTextViewStyle: TextViewStyle?,
    val menuButtonColor: Int?,
    val bottomMenuStyle: BottomMenuStyle?,
    val rewindButtonColor: Int?,
    val forwardButtonColor: Int?,
    val playButtonColor: Int?,
    val playerLoadingAnimationColor: Int?,
    val skipNextButtonColor: Int?,
    val skipPreviousButtonColor: Int?,
    val progressBarColor: SliderViewStyle?,
    val currentTimeTextViewStyle: TextViewStyle?,
    val timeRemainingTextViewStyle: TextViewStyle?,
    val playerSpeedTextViewStyle: TextViewStyle?,
    val titleTextViewStyle: TextViewStyle?,
    val subTitleTextViewStyle: TextViewStyle?,
    val changeVolumeMuteVolumeImageColor: Int?,
    val changeVolumeFullVolumeImageColor: Int?,
    val changeVolumeBarColor: SliderViewStyle?
) : FullPlayerStyle()
