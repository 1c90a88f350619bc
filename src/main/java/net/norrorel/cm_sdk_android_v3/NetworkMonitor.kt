/*
 * Reports changes in internet connectivity to an optional delegate. startMonitoring registers a
 * callback for networks with internet capability, which reports true when a network becomes
 * available and false when one is lost. stopMonitoring unregisters that same callback. isConnected
 * checks the current active network each time it is called.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class NetworkMonitor(private val context: Context) {
    private val connectivityManager: ConnectivityManager = context.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager
    var delegate: NetworkMonitorDelegate? = null

    /**
     * Held as a single instance so that stopMonitoring unregisters exactly the callback that
     * startMonitoring registered.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            delegate?.networkStatusDidChange(true)
        }

        override fun onLost(network: Network) {
            delegate?.networkStatusDidChange(false)
        }
    }

    fun startMonitoring() {
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    fun stopMonitoring() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    fun isConnected(): Boolean {
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // With no active network the capabilities are null, so comparing with true returns false.
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}
