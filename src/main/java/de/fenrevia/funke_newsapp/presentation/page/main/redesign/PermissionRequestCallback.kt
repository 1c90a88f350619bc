/*
 * On each permission result, starts CleverPush initialisation with a block that caches the
 * activity's push subscription topics, then forwards the result to the wrapped callback.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.App

internal class PermissionRequestCallback(
    private val activity: MainActivityNew,
    private val permissionCallback: (Boolean) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        // Runs whether the permission was granted or denied.
        App.getApplication().initCleverPush {
            activity.cachePushSubscriptionTopics()
        }
        permissionCallback.invoke(it)
    }
}
