package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import app.network.NetworkChangeCallback

/**
 * Answers whether a network is connected and passes network changes on to the listener.
 */
class NetworkMonitor(context: Context, listener: NetworkListener) {
    private val manager = context.getSystemService(ConnectivityManager::class.java)
    private val callback = NetworkChangeCallback(listener)

    @Suppress("DEPRECATION")
    fun isAvailable(): Boolean = manager.activeNetworkInfo?.isConnected == true

    fun register() = manager.registerDefaultNetworkCallback(callback)

    fun unregister() = manager.unregisterNetworkCallback(callback)
}
