/*
 * Holds one bottom sheet menu entry with its title, id, icon resource and icon visibility.
 */
package de.fenrevia.audioplayer.ui

data class BottomSheetListOption (val optionTitle: String,
                                  val optionId: String,
                                  val showIcon: Boolean,
                                  val iconId: Int)
