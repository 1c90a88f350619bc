/*
 * Callbacks that let onboarding pages move the host pager and its indicator.
 */
package de.fenrevia.funke_newsapp.onboarding

interface OnboardingPageListener {
    fun updateTabIndicator(step: Int)
    fun moveToOnboardingNotificationPage()
    fun moveToNextPage()
}
