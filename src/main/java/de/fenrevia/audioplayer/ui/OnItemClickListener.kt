/*
 * BottomSheetFragment implements this and gets each tapped row's id here.
 */
package de.fenrevia.audioplayer.ui

/**
 * Click on a bottom sheet row; optionId is the row's BottomSheetListOption.optionId.
 */
interface OnItemClickListener {
    fun onItemClick(optionId: String)
}
