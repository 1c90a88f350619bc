package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.status

// Constants for status actions
const val PAGE_IS_OK = "pageIsOkay"
/**
 * Must match the "action" string the page sends; a mismatch is silently ignored.
 */
const val SET_PAGE_META = "setPageMeta"
