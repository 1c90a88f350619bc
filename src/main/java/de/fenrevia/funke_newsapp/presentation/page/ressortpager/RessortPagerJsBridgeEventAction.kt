package de.fenrevia.funke_newsapp.presentation.page.ressortpager

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.JsEventData

/**
 * Web pages switch the pager's horizontal swiping on and off while they handle swipes themselves.
 */
internal fun jsBridgeEventAction(fragment: RessortPagerFragment): suspend (Pair<String, JsEventData?>) -> Unit = { event ->
    when (event.first) {
        "enableSwipeNavigation" -> fragment.enableHorizontalSwipe()
        "disableSwipeNavigation" -> fragment.disableHorizontalSwipe()
    }
}
