package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge

import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.audio.AudioHandler
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.bookmarks.BookmarksHandler
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen.NativeScreenHandler
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandler
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.navigation.NavigationHandlerModels
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.status.StatusHandler
import de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.tool.ToolHandler

/**
 * Base class for Web2Native and Web2Native2Web communication
 */
@Suppress("unused")
class JsBridge(
	// used for bookmark logic as bridge is regarded as parent which has access to bookmarks and ressort
	parentDataGetter: JsBridgeParentData,
	// bridge object is reacting to various kind of interaction in webview
	evaluateJs: (String) -> Unit,
	// tell screen to load page but handle origin as string to delegate
	loadPage: (String) -> Unit,
	// tell screen to reload web page
	reloadPage: (() -> Unit),
	// tell screen that we are done and want to show then
	onPageReady: () -> Unit,
	// enable swiping by parent
	enableSwipe: (() -> Unit),
	// disable swiping by parent
	disableSwipe: (() -> Unit),
	// receives the meta data of the current article
	setArticleMetaData: (NavigationHandlerModels.TArticle) -> Unit = {},
	// used to bring bookmark information in sync
	bookmarkToggle: (Boolean, String) -> Unit,
	// audio player logic
	val audioHandler: AudioHandler = AudioHandler(evaluateJs),
	// native screen logic
	val nativeScreenHandler: NativeScreenHandler = NativeScreenHandler(evaluateJs),
	// handles navigation related stuff
	val navigationHandler: NavigationHandler = NavigationHandler(
		evaluateJs,
		loadPage,
		reloadPage,
		enableSwipe,
		disableSwipe
	),
	// General J2N using for reporting backs basic data
	val statusHandler: StatusHandler = StatusHandler(evaluateJs, onPageReady,setArticleMetaData),
	// Tool bar handling
	val toolHandler: ToolHandler = ToolHandler(evaluateJs),
	// bookmarks helper to make sure the webview is in sync with native
	val bookmarksHandler: BookmarksHandler = BookmarksHandler(
		evaluateJs,
		bookmarkToggle,
		parentDataGetter
	)
) {
	// Every handler reads the message type from this key of the incoming JSON, so web code must
	// send it under exactly this name.
	companion object {
		/**
		 * Shared by all handlers; renaming it breaks every web call at once.
		 */
		const val ACTION = "action"
	}
}
