/*
 * BookmarksHandler.postMessage compares the action of each message against these constants; an
 * action that matches none is ignored.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.bookmarks

/**
 * These strings must match the "action" values the page sends.
 */
const val GET_ALL_BOOKMARKS = "getAllBookmarks"
const val ADD_BOOKMARK = "addBookmark"
const val REMOVE_BOOKMARK = "removeBookmark"
