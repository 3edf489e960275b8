/*
 * Hosts a single WebView inside a pull-to-refresh layout as a Compose screen, and swaps it for an
 * error screen depending on network and load state. The WebView is created once and starts loading
 * its start page at creation. Its page and chrome clients write load progress, errors and
 * back-stack state into remembered Compose state. When the page asks for files, camera or
 * location, its WebView callback is parked in state until the matching activity-result launcher
 * delivers an answer. A network observer reloads after an error once connectivity returns, back
 * presses walk the WebView history, and the WebView is destroyed when the screen leaves
 * composition.
 */
package com.obdazo.ssbs.ui.components

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obdazo.ssbs.ui.theme.NextInBgDark
import com.obdazo.ssbs.ui.theme.NextInOrange
import com.obdazo.ssbs.utils.NetworkUtils
import com.obdazo.ssbs.webview.CRMWebChromeClient
import com.obdazo.ssbs.webview.CRMWebViewClient

/**
 * onInitialLoadFinished runs each time isInitialLoading flips from true to false: on the first
 * finished page, and again after the error screen's retry sets the flag back to true.
 */
@Composable
fun WebViewScreen(
    onInitialLoadFinished: () -> Unit,
) {
    val context = LocalContext.current

    val isInitialLoading = remember { mutableStateOf(true) }
    val isReloading = remember { mutableStateOf(false) }
    val hasError = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf<String?>(null) }
    val canGoBack = remember { mutableStateOf(false) }
    // Seeded with a synchronous check so the first frame picks the right branch before the network
    // observer emits anything.
    val isNetworkAvailable = remember { mutableStateOf(NetworkUtils.isOnline(context)) }

    // Each of these holds a pending WebView request that waits for an activity result; the
    // launcher that answers it clears it afterwards.
    val fileCallback = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    val geoOrigin = remember { mutableStateOf<String?>(null) }
    val geoCallback = remember { mutableStateOf<GeolocationPermissions.Callback?>(null) }
    val permissionRequest = remember { mutableStateOf<PermissionRequest?>(null) }

    // A single pick comes back in data.data and a multi-select in clipData, with data.data taken
    // first; for example, three selected files with no data.data give an array of three URIs. A
    // result code other than RESULT_OK, or no URI at all, passes null, which the WebView takes as
    // nothing chosen.
    val fileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val callback = fileCallback.value ?: return@rememberLauncherForActivityResult
        val data = result.data
        val uri = data?.data
        val clip = data?.clipData
        val uris = if (result.resultCode == Activity.RESULT_OK) {
            when {
                uri != null -> arrayOf(uri)
                clip != null -> Array(clip.itemCount) { i -> clip.getItemAt(i).uri }
                else -> null
            }
        } else null
        callback.onReceiveValue(uris)
        fileCallback.value = null
    }

    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Grants every resource in the original request, not only video, once the OS camera
            // permission is granted.
            permissionRequest.value?.grant(permissionRequest.value?.resources)
        } else {
            permissionRequest.value?.deny()
        }
        permissionRequest.value = null
    }

    // Either fine or coarse location is enough to allow the page; the final false passed to the
    // callback means WebView does not retain the decision.
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val fine = result[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
        val coarse = result[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false
        val granted = fine || coarse
        geoCallback.value?.invoke(geoOrigin.value, granted, false)
        geoOrigin.value = null
        geoCallback.value = null
    }

    // Builds both views and wires every client callback; it is called only inside remember below,
    // so its lambdas capture the same state objects the screen reads.
    fun createSwipeWebView(
        context: Context,
        onInitialDone: () -> Unit,
        onGoBackState: (Boolean) -> Unit,
        onError: (String?) -> Unit,
    ): Pair<SwipeRefreshLayout, WebView> {
        val startUrl = "https://exams.example/"
        val appOrigin = Uri.parse(startUrl)
        // Matches scheme and host case-insensitively and the port exactly; the start URL names no
        // port, so its port is -1, and an origin written with an explicit :443 does not match.
        fun isAppOrigin(origin: Uri?): Boolean =
            origin != null &&
                origin.scheme.equals(appOrigin.scheme, ignoreCase = true) &&
                origin.host.equals(appOrigin.host, ignoreCase = true) &&
                origin.port == appOrigin.port

        val webView = WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            // JavaScript and DOM storage are on, file access is off and mixed content is blocked;
            // zoom is fully disabled, and an app marker is appended to the default user agent.
            with(settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                builtInZoomControls = false
                displayZoomControls = false
                setSupportZoom(false)
                allowFileAccess = false
                allowContentAccess = true
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                userAgentString = userAgentString + " SSBSAndroidApp/1.0"
            }
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Third-party cookie acceptance is set per WebView, which is why the view itself is
            // passed.
            cookieManager.setAcceptThirdPartyCookies(this, true)
        }

        val swipe = SwipeRefreshLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setColorSchemeColors(NextInOrange.toArgb(), 0xFF2C64E3.toInt())
            setProgressBackgroundColorSchemeColor(NextInBgDark.toArgb())
            // A view that already has a parent cannot be added again; here the WebView was just
            // created.
            if (webView.parent == null) addView(webView)

            // only pull to refresh once the page is scrolled to the top
            setOnChildScrollUpCallback { _, _ ->
                webView.canScrollVertically(-1) || webView.scrollY > 0
            }
        }

        // onPageStarted clears the error flag. onPageFinished ends the initial load, stops the
        // spinner and republishes canGoBack, while onError reports the description and stops all
        // loading indicators.
        webView.webViewClient = CRMWebViewClient(
            context = context,
            onPageStarted = {
                hasError.value = false
            },
            onPageFinished = {
                if (isInitialLoading.value) {
                    isInitialLoading.value = false
                    // Guarded by isInitialLoading, so whichever of page-finished or progress 100
                    // comes first triggers it, and the other does nothing.
                    onInitialDone()
                }
                isReloading.value = false
                swipe.isRefreshing = false
                onGoBackState(webView.canGoBack())
            },
            onError = { description ->
                onError(description)
                isInitialLoading.value = false
                isReloading.value = false
                swipe.isRefreshing = false
            }
        )

        // Progress reaching 100 repeats the finish handling, so the spinner and overlay stop even
        // when onPageFinished arrives later.
        webView.webChromeClient = CRMWebChromeClient(
            onProgress = { progress ->
                if (progress == 100) {
                    isReloading.value = false
                    swipe.isRefreshing = false
                    if (isInitialLoading.value) {
                        isInitialLoading.value = false
                        onInitialDone()
                    }
                }
            },
            onShowFileChooser = { callback, params ->
                fileCallback.value?.onReceiveValue(null)
                fileCallback.value = callback
                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    val accept = params?.acceptTypes
                    if (!accept.isNullOrEmpty()) putExtra(Intent.EXTRA_MIME_TYPES, accept)
                }
                try {
                    // Returning true tells WebView the result will come through the callback; if
                    // launching throws, the callback is answered with null and false is returned.
                    fileLauncher.launch(Intent.createChooser(intent, "Select File"))
                    true
                } catch (e: Exception) {
                    fileCallback.value?.onReceiveValue(null)
                    fileCallback.value = null
                    false
                }
            },
            onGeolocationPermissionsShowPrompt = { origin, callback ->
                val hasPermission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                if (origin == null || !isAppOrigin(Uri.parse(origin))) {
                    // A null origin or any origin other than the app's is refused without
                    // prompting.
                    callback?.invoke(origin, false, false)
                } else if (hasPermission) {
                    callback?.invoke(origin, true, false)
                } else {
                    // Origin and callback are parked until locationPermissionLauncher reports the
                    // user's choice.
                    geoOrigin.value = origin
                    geoCallback.value = callback
                    locationPermissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    )
                }
            },
            onPermissionRequest = { request ->
                val resources = request?.resources ?: emptyArray()
                if (request != null && !isAppOrigin(request.origin)) {
                    // Permission requests from other origins are denied outright.
                    request.deny()
                } else if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    // Video capture needs the OS camera permission; if it is missing, the request
                    // is parked and the OS prompt is shown.
                    val granted = ContextCompat.checkSelfPermission(
                        context, Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                    if (granted) request?.grant(resources) else {
                        permissionRequest.value = request
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                } else {
                    // Any other resource set from the app origin is granted as-is, with no OS
                    // permission check.
                    request?.grant(resources)
                }
            }
        )

        // When offline the spinner is stopped at once and no reload happens; otherwise the
        // reload's finish or error clears it.
        swipe.setOnRefreshListener {
            if (NetworkUtils.isOnline(context)) {
                isReloading.value = true
                webView.reload()
            } else {
                swipe.isRefreshing = false
            }
        }

        // Loading starts during creation, before the view is attached to any window.
        webView.loadUrl(startUrl)
        return swipe to webView
    }

    // Remembered, so a single WebView and layout pair lives for as long as this screen stays in
    // composition.
    val (swipeRefresh, webView) = remember {
        createSwipeWebView(
            context = context,
            onInitialDone = onInitialLoadFinished,
            onGoBackState = { state -> canGoBack.value = state },
            onError = { description ->
                hasError.value = true
                errorText.value = description
            }
        )
    }

    // Keyed on Unit, so the observer starts once and is cancelled when the screen leaves
    // composition.
    LaunchedEffect(Unit) {
        NetworkUtils.observeNetwork(context).collect { online ->
            isNetworkAvailable.value = online
            if (online && hasError.value) {
                // clear the error and reload the failed page once the network is back
                hasError.value = false
                webView.reload()
            }
        }
    }

    // Disabled while an error is shown, so system back then falls through to the host. canGoBack
    // is read again after goBack so the flag is current before the next page-finished event.
    val backEnabled = canGoBack.value && !hasError.value
    BackHandler(enabled = backEnabled) {
        if (webView.canGoBack()) {
            webView.goBack()
            canGoBack.value = webView.canGoBack()
        }
    }

    // Destroys the remembered WebView when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            webView.destroy()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NextInBgDark)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // While offline or in error, the AndroidView leaves composition, but the remembered layout
        // and WebView stay alive and are handed back by the factory when shown again.
        if (isNetworkAvailable.value && !hasError.value) {
            AndroidView(
                factory = { swipeRefresh },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // The offline message wins over errorText, which may itself be null.
            ErrorScreen(
                message = if (!isNetworkAvailable.value) "No internet connection available." else errorText.value,
            ) {
                // Retry does nothing while offline; setting isInitialLoading shows the overlay
                // again and lets onInitialLoadFinished fire on the next finish.
                if (NetworkUtils.isOnline(context)) {
                    hasError.value = false
                    isInitialLoading.value = true
                    webView.reload()
                }
            }
        }

        // The overlay stays hidden whenever the error screen is shown.
        LoadingOverlay(show = isInitialLoading.value && !hasError.value)
    }
}
