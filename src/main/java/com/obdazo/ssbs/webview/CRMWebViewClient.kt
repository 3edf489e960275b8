/*
 * Reports page start, page finish and main-frame load errors to the caller through lambdas, and
 * decides which navigations the WebView keeps. Links with other schemes are handed to the system
 * as ACTION_VIEW intents.
 */
package com.obdazo.ssbs.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class CRMWebViewClient(
    private val context: Context,
    private val onPageStarted: () -> Unit,
    private val onPageFinished: () -> Unit,
    private val onError: (String?) -> Unit,
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        onPageStarted.invoke()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        onPageFinished.invoke()
    }

    // A failed sub-resource (image, script) leaves the page shown.
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // A null description reaches onError as null.
        if (request?.isForMainFrame == true) onError(error?.description?.toString())
    }

    // http(s) stays in the WebView; other schemes (tel:, mailto:, ...) go to the system's apps.
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        // Lowercasing treats HTTPS: and https: alike. A URI without a scheme falls through to the
        // intent branch.
        val scheme = uri.scheme?.lowercase()
        if (scheme == "http" || scheme == "https") return false
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // no app takes this link
        }
        // Every non-http case returns true, even when no app opened the link, so the WebView never
        // loads it itself. For example, a tel: link is handed off and returns true.
        return true
    }
}
