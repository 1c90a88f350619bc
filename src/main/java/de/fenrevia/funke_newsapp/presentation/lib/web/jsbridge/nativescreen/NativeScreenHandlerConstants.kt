/*
 * Action strings that NativeScreenHandler matches against a message's "action" field.
 */
package de.fenrevia.funke_newsapp.presentation.lib.web.jsbridge.nativescreen

const val OPEN_LOGIN = "openLogin"
const val OPEN_IAP = "openIAP"
const val OPEN_CUSTOM_MODAL = "openCustomModal"
const val OPEN_SHARING = "openSharing"
