/*
 * Adapts WebChromeClient to four lambdas, so the screen that owns the WebView handles progress,
 * file inputs, geolocation prompts and media permission requests. Each override forwards its
 * arguments unchanged.
 */
package com.obdazo.ssbs.webview

import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class CRMWebChromeClient(
    private val onProgress: (Int) -> Unit,
    private val onShowFileChooser: (ValueCallback<Array<Uri>>?, FileChooserParams?) -> Boolean,
    private val onGeolocationPermissionsShowPrompt: (String?, GeolocationPermissions.Callback?) -> Unit,
    private val onPermissionRequest: (PermissionRequest?) -> Unit,
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        onProgress(newProgress)
    }

    /**
     * The Boolean goes back to the WebView as is. True means the handler keeps filePathCallback
     * and must answer it later, with null on cancel.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean = onShowFileChooser.invoke(filePathCallback, fileChooserParams)

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        onGeolocationPermissionsShowPrompt.invoke(origin, callback)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        onPermissionRequest.invoke(request)
    }
}
