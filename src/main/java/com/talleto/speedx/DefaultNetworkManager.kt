/*
 * Tracks the device's current default network through a ConnectivityManager callback and pushes a
 * description of it to an InterfaceUpdateListener. start registers one default-network callback
 * and does nothing if one is already registered. stop unregisters it and clears the network. Every
 * callback event, and every assignment of listener, ends in report, which reads the interface
 * name, index and metered flag fresh from the system. defaultNetwork is volatile because the
 * system's callback thread writes it while other code, such as LocalResolverImp, reads it.
 */
package com.talleto.speedx

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import com.talleto.speedx.core.speedcore.InterfaceUpdateListener
import java.net.NetworkInterface

/**
 * Follows the device's default network while a connection runs and tells the core's listener
 * which interface it goes through.
 */
object DefaultNetworkManager {

    /**
     * The core's listener. It hears the current default interface as soon as it is set, and then
     * each change.
     */
    var listener: InterfaceUpdateListener? = null
        set(value) {
            field = value
            // A null listener makes report return at once. A listener set before start hears an
            // empty name and index -1.
            report()
        }

    /** The current default network, null while there is none. */
    @Volatile
    var defaultNetwork: Network? = null
        private set

    private var callback: ConnectivityManager.NetworkCallback? = null

    fun start() {
        if (callback != null) {
            return
        }
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Each available or changed event overwrites the network, so the latest one the
                // system reported is current.
                defaultNetwork = network
                report()
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                defaultNetwork = network
                report()
            }

            override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
                defaultNetwork = network
                report()
            }

            override fun onLost(network: Network) {
                // A loss of a network that is no longer the default is ignored, so a late loss of
                // an old network cannot clear the new one.
                if (network == defaultNetwork) {
                    defaultNetwork = null
                    report()
                }
            }
        }
        callback = networkCallback
        MyApplication.connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    fun stop() {
        callback?.let { MyApplication.connectivityManager.unregisterNetworkCallback(it) }
        callback = null
        // Nothing is reported here, so the listener keeps the last state it heard.
        // LocalResolverImp falls back to the process-wide resolver.
        defaultNetwork = null
    }

    /**
     * Tells the listener the default interface: its name and index, and whether it is metered.
     * With no default network it gets an empty name and index -1. Android has no constrained
     * networks, so that flag is false.
     */
    private fun report() {
        val listener = listener ?: return
        val network = defaultNetwork
        // getLinkProperties can return null for a network that has already gone, and that case is
        // treated like having no network.
        val name = network?.let { MyApplication.connectivityManager.getLinkProperties(it)?.interfaceName }
        if (network == null || name == null) {
            listener.updateDefaultInterface("", -1, false, false)
            return
        }
        val capabilities = MyApplication.connectivityManager.getNetworkCapabilities(network)
        // NetworkInterface.getByName returns null for an unknown name, which gives index -1.
        val index = NetworkInterface.getByName(name)?.index ?: -1
        // Metered is the opposite of NOT_METERED. For example, Wi-Fi with NOT_METERED gives false,
        // and null capabilities give null != true, so true.
        val metered = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) != true
        listener.updateDefaultInterface(name, index, metered, false)
    }
}
