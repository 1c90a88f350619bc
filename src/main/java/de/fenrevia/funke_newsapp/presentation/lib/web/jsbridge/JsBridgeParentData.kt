package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge

/**
 * used for bookmark logic as bridge is regarded as parent which has access to bookmarks and resortId
 */
interface JsBridgeParentData {
	/**
	 * Null by default, so implementers that have no ressort need not override it.
	 */
	fun getRessortId(): String? = null
}
