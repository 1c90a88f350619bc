/*
 * Two-valued enum, YES or NO, with no logic of its own.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers

enum class ExtraTypes {
    YES,
    NO
}
