/*
 * Forwards every available, lost and capabilities-changed event from the system connectivity
 * callback to one NetworkListener as a single parameterless onNetworkChanged call, dropping the
 * network and capabilities details.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import app.connectivity.NetworkListener

class NetworkChangeCallback(
    val listener: NetworkListener
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        listener.onNetworkChanged()
    }

    override fun onLost(network: Network) {
        listener.onNetworkChanged()
    }

    override fun onCapabilitiesChanged(
        network: Network,
        capabilities: NetworkCapabilities
    ) {
        listener.onNetworkChanged()
    }
}
