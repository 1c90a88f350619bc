/*
 * Holds three nullable Int settings for a slider's thumb, active track and inactive track.
 */
package de.fenrevia.audioplayer.styles

data class SliderViewStyle(
    val thumbColor: Int?,
    val trackActive: Int?,
    val trackInActive: Int?
)
