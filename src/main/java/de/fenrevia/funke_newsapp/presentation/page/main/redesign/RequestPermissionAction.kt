/*
 * Handles a permission result in two steps: first it initialises CleverPush with a callback that
 * caches the push subscription topics, then it forwards the grant flag to the supplied callback.
 */
package de.fenrevia.funke_newsapp.presentation.page.main.redesign

import de.fenrevia.funke_newsapp.App

class RequestPermissionAction(private val permissionCallback: (isGranted: Boolean) -> Unit, private val activity: MainActivity) :
    (Boolean) -> Unit {
    override fun invoke(isGranted: Boolean) {
        // CleverPush is initialised whether or not the permission was granted, and always before
        // the caller's callback runs.
        App.getApplication().initCleverPush({
            activity.cachePushSubscriptionTopics()
        })
        permissionCallback.invoke(isGranted)
    }
}
