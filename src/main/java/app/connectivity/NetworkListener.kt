package app.connectivity

/**
 * Told of every network change; it looks up the current state itself.
 */
interface NetworkListener {
    fun onNetworkChanged()
}
