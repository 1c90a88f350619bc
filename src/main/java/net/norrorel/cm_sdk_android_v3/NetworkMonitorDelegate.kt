/*
 * Receives connectivity changes from NetworkMonitor; CMPManager uses them to reload a layer that
 * is showing.
 */
package net.norrorel.cm_sdk_android_v3

interface NetworkMonitorDelegate {
    fun networkStatusDidChange(isConnected: Boolean)
}
