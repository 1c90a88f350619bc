/*
 * Lists the bottom sheet states that sheet change events carry.
 */
package de.fenrevia.funke_newsapp.bottomsheet

enum class BottomSheetStates {
    NORMAL_COLLAPSED, NORMAL_EXPANDED, ARTICLE_COLLAPSED, ARTICLE_EXPANDED, HIDDEN, NON_ARTICLE
}
