/*
 * Declared as a fun interface, so a Kotlin lambda taking the URL can be passed directly.
 */
package net.norrorel.cm_sdk_android_v3

/**
 * Returns true when the link was handled, so the consent layer does not load it itself.
 */
fun interface OnClickLinkCallback {
    fun onClickLink(url: String): Boolean
}
