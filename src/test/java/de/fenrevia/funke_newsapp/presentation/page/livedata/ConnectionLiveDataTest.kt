/*
 * Checks ConnectionLiveData against Robolectric's shadow connectivity manager. With an active
 * network that offers no capabilities, the first observer must see a disconnected state. Removing
 * the only observer must leave no network callback registered.
 */
package de.fenrevia.funke_newsapp.presentation.page.livedata

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager

import androidx.lifecycle.Observer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // App itself is still out of the build
class ConnectionLiveDataTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Replaces the active network's capabilities with exactly the given ones; called with no
     * arguments, the network offers none, not even internet.
     */
    private fun activeNetworkOffers(vararg capabilities: Int) {
        val networkCapabilities = ShadowNetworkCapabilities.newInstance()
        capabilities.forEach { shadowOf(networkCapabilities).addCapability(it) }
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, networkCapabilities)
    }

    @Test
    fun aNetworkWithoutInternetStartsDisconnectedAndStopsBeingWatchedWhenUnobserved() {
        activeNetworkOffers()
        val liveData = ConnectionLiveData(context)
        val observer = Observer<ConnectionModel> { }

        liveData.observeForever(observer)
        // The value must already be set when observeForever returns; a safe call keeps a missing
        // value as null, which fails the check.
        assertEquals(false, liveData.value?.isConnected)

        liveData.removeObserver(observer)
        // Once the live data has no observer, no callback may stay registered with the manager.
        assertTrue(shadowOf(connectivityManager).networkCallbacks.isEmpty())
    }
}
