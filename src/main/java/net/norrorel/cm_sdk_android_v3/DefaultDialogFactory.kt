/*
 * Builds a plain Dialog without a title bar. requestWindowFeature must come before any content is
 * set, so it runs at construction.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog
import android.view.Window

class DefaultDialogFactory : DialogFactory {
    override fun createDialog(activity: Activity): Dialog =
        Dialog(activity).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
}
