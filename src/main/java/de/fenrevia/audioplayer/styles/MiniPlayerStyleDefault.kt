package de.fenrevia.audioplayer.styles

/*
    Used to change the default look of the MiniPlayer.
 */

data class MiniPlayerStyleDefault(
    val containerViewBackgroundColor: Int?,
    val playerViewBackgroundColor: Int?,
    val playerPlayButtonColor: Int?,
    val playerCloseButtonColor: Int?,
    val playerLoadingAnimationColor: Int?,
    val playerTitleTextViewStyle : TextViewStyle?,
    val playerSubTitleTextViewStyle: TextViewStyle?

) : MiniPlayerStyle()
