/*
 * Creates a Dialog bound to a given activity, so the kind of dialog can be swapped.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog

interface DialogFactory {
    fun createDialog(activity: Activity): Dialog
}
