package de.fenrevia.funke_newsapp.onboarding.permissionmanager

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Manages notification permission requests for Android 13+.
 *
 * Usage:
 * 1. Call PermissionManager.init(activity) to register the permission launcher
 * 2. Call PermissionManager.requestNotificationPermission { granted -> } anywhere to trigger the system dialog
 */
object PermissionManager {

    /**
     * Held strongly by this singleton, so the last activity passed to init stays reachable until
     * init is called again.
     */
    internal var activity: FragmentActivity? = null
    private var requestPermissionLauncher: ActivityResultLauncher<String>? = null
    private var permissionCallback: ((Boolean) -> Unit)? = null

    fun init(activity: FragmentActivity) {
        this.activity = activity
        registerLauncher(activity)
    }

    private fun registerLauncher(activity: FragmentActivity) {
        // registerForActivityResult must be called before the activity reaches STARTED, so init
        // belongs in onCreate; a later call throws.
        requestPermissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            permissionCallback?.invoke(isGranted)
            // Cleared after one use so a later result cannot reach a callback from an earlier
            // request.
            permissionCallback = null
        }
    }

    /**
     * Requests POST_NOTIFICATIONS permission on Android 13+ (API 33).
     * Shows the system dialog if the permission has not been granted yet.
     * If the system reports that a rationale should be shown (the user has denied the request
     * before), the app's notification settings are opened instead so the user can enable
     * notifications manually.
     * On older API levels the permission is always granted.
     * @param callback Called with true if the permission was granted, false otherwise.
     * Not called when the notification settings are opened.
     */
    @SuppressLint("InlinedApi")
    fun requestNotificationPermission(callback: (Boolean) -> Unit) {
        // Without init no callback is invoked at all, not even with false.
        val ctx = activity ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED -> {
                    callback(true)
                }
                // Permission denied before — open notification settings directly
                activity?.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) == true -> {
                    openNotificationSettings()
                }
                else -> {
                    // Only one pending callback is kept; a second request before the result
                    // arrives replaces the first, which is then never called.
                    permissionCallback = callback
                    requestPermissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        } else {
            // Below API 33 notification permission is granted by default
            callback(true)
        }
    }

    /**
     * Opens the system notification settings page for this app so the user can re-enable notifications.
     */
    private fun openNotificationSettings() {
        val ctx = activity ?: return
        try {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
            }
            ctx.startActivity(intent)
        } catch (e: Exception) {
            // Failure to open settings is only logged; the caller gets no callback in either case.
            e.printStackTrace()
        }
    }
}
