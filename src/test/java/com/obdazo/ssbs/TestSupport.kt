/*
 * Helpers shared by the Robolectric tests. One locates the WebView in a view tree by depth-first
 * search. The others set the stored onboarding flag and the shadowed network state before or
 * during a test.
 */
package com.obdazo.ssbs

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Finds the app's WebView in a view tree, null while the web screen isn't shown. */
fun findWebView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}

/** Stores the onboarding as finished, as MainActivity does. */
fun finishOnboarding(context: Context) {
    // commit() writes synchronously, so the flag is stored before the activity is launched or
    // recreated.
    context.getSharedPreferences(MainActivity.PREFS, Context.MODE_PRIVATE).edit()
        .putBoolean(MainActivity.ONBOARDING_DONE, true).commit()
}

/** Brings the default network (with internet) up or down; registered callbacks hear of it. */
fun setOnline(context: Context, online: Boolean) {
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(cm).setDefaultNetworkActive(online)
    // Being online also needs the internet capability on the active network, because
    // NetworkUtils.isOnline checks for it. Going offline leaves the capabilities untouched.
    if (online) {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
