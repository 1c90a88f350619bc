/*
 * Action strings that NavigationHandler matches against a message's "action" field, followed by
 * the link destination values. NavigationHandler itself compares only against LINK_TARGET_SELF.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation

const val ENABLE_SWIPE_NAVIGATION = "enableSwipeNavigation"
const val DISABLE_SWIPE_NAVIGATION = "disableSwipeNavigation"
const val OPEN_ARTICLE = "openArticle"
const val OPEN_ARTICLE_SIMPLE = "openArticleSimple"
const val OPEN_LINK = "openLink"
const val OPEN_MAIN_MENU_ENTRY = "openMainMenuEntry"
const val RELOAD_ALL_WEBVIEWS = "reloadAllWebviews"
const val RELOAD_WEBVIEW = "reloadWebview"
const val SET_ARTICLE_PAGER = "setArticlePager"
const val SET_ARTICLE_PAGER_SIMPLE = "setArticlePagerSimple"

const val LINK_TARGET_MODAL    = "modal"
const val LINK_TARGET_SELF     = "self"
const val LINK_TARGET_EXTERN   = "external"
