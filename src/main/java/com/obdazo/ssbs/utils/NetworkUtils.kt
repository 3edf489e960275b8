/*
 * Reads and watches connectivity through ConnectivityManager. isOnline answers once, while
 * observeNetwork streams changes of the default network as booleans to a collector.
 */
package com.obdazo.ssbs.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object NetworkUtils {
    /** Whether the active network has internet. */
    fun isOnline(context: Context): Boolean {
        // Any missing piece, whether the service or the active network's capabilities, counts as
        // offline.
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** The online state as the default network comes and goes; unregistered when collection ends. */
    fun observeNetwork(context: Context): Flow<Boolean> = callbackFlow {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // trySend does not suspend, so it can be called from the system callback; its
                // result is ignored.
                trySend(true)
            }

            override fun onLost(network: Network) {
                trySend(false)
            }
        }
        cm.registerDefaultNetworkCallback(callback)
        // awaitClose keeps the flow open until the collector cancels, then unregisters the
        // callback so it does not outlive the collection.
        awaitClose { cm.unregisterNetworkCallback(callback) }
    }
}
