/*
 * Drives MainActivity's web screen under Robolectric by calling the installed WebViewClient and
 * WebChromeClient directly, as a page would, then checking how the Compose UI and the activity
 * respond. A RuleChain marks onboarding as done and brings the network up before the activity
 * starts. The @Before step waits for composition and finds the WebView that every helper then acts
 * on. Helpers run each event on the UI thread and wait for idle, so assertions see the recomposed
 * UI. Shadow counters (reloads, goBacks, started activities, permission requests) record the app's
 * side effects.
 */
package com.obdazo.ssbs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The URL expected as the first load. Origins in the permission tests are this host without the
 * trailing slash.
 */
private const val SITE = "https://exams.example/"

/** A page's request to the WebViewClient. */
private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    // mainFrame defaults to true, which is the case that replaces the page with the error screen;
    // false stands for an image or script request.
    override fun isForMainFrame() = mainFrame
    // The remaining answers are fixed values, since CRMWebViewClient reads only the URL and
    // isForMainFrame.
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Only the description matters here, because CRMWebViewClient passes just that to its error
 * lambda; the error code stays fixed.
 */
private fun error(description: String) = object : WebResourceError() {
    override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
    override fun getDescription() = description
}

/** A site's camera or media request; records what the app answers. */
private class Request(private val origin: String, private vararg val asked: String) : PermissionRequest() {
    /**
     * The answer stays null while the request is unanswered, becomes the granted list on grant and
     * an empty list on deny. This lets tests tell "not yet answered" apart from "denied".
     */
    var answer: List<String>? = null
    override fun getOrigin(): Uri = Uri.parse(origin)
    override fun getResources() = arrayOf(*asked)
    override fun grant(resources: Array<String>) { answer = resources.toList() }
    override fun deny() { answer = emptyList() }
}

@RunWith(RobolectricTestRunner::class)
class WebViewScreenTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /** The app starts online with its onboarding already finished. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            // Runs before base.evaluate(), which includes the compose rule launching MainActivity.
            // The first composition therefore reads the onboarding flag as true and goes straight
            // to the web screen.
            override fun evaluate() {
                // Preferences written through the application context are the same ones
                // MainActivity reads under that name.
                val app = ApplicationProvider.getApplicationContext<Context>()
                finishOnboarding(app)
                setOnline(app, true)
                base.evaluate()
            }
        }
    }).around(compose)

    /**
     * Set in findTheWebView, which every test and helper relies on having run first.
     */
    private lateinit var webView: WebView
    /**
     * Recomputed on each access. The shadow exposes the installed clients and counters such as
     * reloadInvocations and lastLoadedUrl.
     */
    private val web get() = shadowOf(webView)
    /**
     * Activity shadow used for started intents, permission requests and reportFullyDrawn.
     */
    private val activity get() = shadowOf(compose.activity)
    /**
     * The loading overlay is found by its content description, so exists or does-not-exist tracks
     * whether it is shown.
     */
    private val overlay get() = compose.onNodeWithContentDescription("SSBS")

    @Before
    fun findTheWebView() {
        // Lets the first composition settle before the view tree is searched. The !! makes setup
        // fail if no WebView was built.
        compose.waitForIdle()
        webView = findWebView(compose.activity.window.decorView)!!
    }

    private fun page(event: () -> Unit) {
        // WebView callbacks and the state they update run on the main thread. waitForIdle then
        // lets recomposition finish before any assertion.
        compose.runOnUiThread(event)
        compose.waitForIdle()
    }

    /**
     * Simulates a main-frame failure for SITE, the path that swaps the page for the error screen.
     */
    private fun loadError(description: String) =
        page { web.webViewClient.onReceivedError(webView, request(SITE), error(description)) }

    /**
     * The listener is read from SwipeRefreshLayout's private mListener field by reflection and
     * invoked as a user pull would invoke it. webView.parent is expected to be that layout.
     */
    private fun pullToRefresh() = page {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        listener.isAccessible = true
        (listener.get(webView.parent) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Answers the last runtime permission request with the same result for every permission asked.
     * The result is fed back through onRequestPermissionsResult with the original request code and
     * permission array.
     */
    private fun grantResult(granted: Boolean) = page {
        val asked = activity.lastRequestedPermission
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        compose.activity.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
    }

    @Test
    fun loadsTheSiteBehindTheOverlayUntilTheFirstPageFinishes() {
        // The initial load happens without any page event: the site URL, a user agent ending in
        // the app's suffix, and JavaScript turned on.
        assertEquals(SITE, web.lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith(" SSBSAndroidApp/1.0"))
        assertTrue(webView.settings.javaScriptEnabled)
        overlay.assertExists()

        // Finishing the first page hides the overlay and leads to reportFullyDrawn through
        // MainActivity's onInitialLoadFinished callback.
        page { web.webViewClient.onPageFinished(webView, SITE) }
        overlay.assertDoesNotExist()
        assertTrue(activity.reportFullyDrawn)
    }

    @Test
    fun loadErrorShowsItsDescriptionAndRetryReloads() {
        // A main-frame error shows the raw description on the error screen and removes the
        // overlay.
        loadError("net::ERR_NAME_NOT_RESOLVED")
        compose.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertExists()
        overlay.assertDoesNotExist()

        // Retry reloads exactly once, clears the error and brings the overlay back for the new
        // load.
        compose.onNodeWithText("Retry").performClick()
        assertEquals(1, web.reloadInvocations)
        compose.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertDoesNotExist()
        overlay.assertExists()
    }

    @Test
    fun offlineShowsTheErrorUntilTheNetworkComesBack() {
        loadError("net::ERR_INTERNET_DISCONNECTED")
        // With the network down, the offline message replaces the load error's description, and
        // Retry does not reload, so the count stays 0.
        page { setOnline(compose.activity, false) }
        compose.onNodeWithText("No internet connection available.").assertExists()
        compose.onNodeWithText("Retry").performClick()
        assertEquals(0, web.reloadInvocations)

        // When the network returns, the app reloads by itself exactly once and puts the WebView
        // back in the window.
        page { setOnline(compose.activity, true) }
        compose.onNodeWithText("Retry").assertDoesNotExist()
        assertTrue(webView.isAttachedToWindow)
        assertEquals(1, web.reloadInvocations)
    }

    @Test
    fun pullToRefreshReloadsOnlyWhenOnline() {
        // Online, a pull reloads once.
        pullToRefresh()
        assertEquals(1, web.reloadInvocations)

        setOnline(compose.activity, false)
        (webView.parent as SwipeRefreshLayout).isRefreshing = true
        pullToRefresh()
        // Offline, the pull does not reload, so the count is still 1 from the first pull.
        assertEquals(1, web.reloadInvocations)
        assertFalse((webView.parent as SwipeRefreshLayout).isRefreshing)
    }

    @Test
    fun backGoesBackInTheSiteThenLeavesTheApp() {
        // Two history entries leave the WebView on the results page with one page to go back to.
        web.pushEntryToHistory(SITE)
        web.pushEntryToHistory(SITE + "results")
        page { web.webViewClient.onPageFinished(webView, SITE + "results") }

        // The first back press goes back in the site's history, and the activity stays.
        page { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, web.goBackInvocations)
        assertFalse(compose.activity.isFinishing)

        // With no history left, the second press does not call goBack again and finishes the
        // activity instead.
        page { compose.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, web.goBackInvocations)
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun linksTheWebViewCannotOpenGoToTheSystem() {
        // A tel: link returns true and starts an ACTION_VIEW intent carrying the same URI, through
        // CRMWebViewClient's non-http branch.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, request("tel:+911234567890")))
        val started = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("tel:+911234567890", started.dataString)

        // An https link on the site returns false, leaving the load to the WebView, and starts
        // nothing.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(webView, request(SITE + "exam")))
        assertNull(activity.nextStartedActivity)
    }

    @Test
    fun fileInputGetsThePickedFileOrNullOnCancel() {
        val answers = mutableListOf<List<Uri>?>()
        // Each callback call is recorded, null included, so a cancel shows up as a null entry.
        val callback = ValueCallback<Array<Uri>> { answers += it?.toList() }
        val picked = Uri.parse("content://media/external/images/1")

        // True tells the WebView that the app took the callback. The app then starts a chooser
        // intent for a result.
        page { assertTrue(web.webChromeClient.onShowFileChooser(webView, callback, null)) }
        val chooser = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // RESULT_OK with data answers the callback with exactly the picked Uri.
        page { activity.receiveResult(chooser, Activity.RESULT_OK, Intent().setData(picked)) }
        assertEquals(listOf(listOf(picked)), answers)

        page { web.webChromeClient.onShowFileChooser(webView, callback, null) }
        val next = activity.nextStartedActivityForResult.intent
        // Cancelling answers the callback with null rather than leaving it pending.
        page { activity.receiveResult(next, Activity.RESULT_CANCELED, null) }
        assertEquals(listOf(listOf(picked), null), answers)
    }

    @Test
    fun locationIsAllowedForTheSiteWithPermissionAndRefusedElsewhere() {
        val answers = mutableListOf<Pair<String?, Boolean>>()
        // Each prompt answer is recorded as its origin paired with the allow flag.
        val callback = GeolocationPermissions.Callback { origin, allow, _ -> answers += origin to allow }
        // Origin in the form the WebView passes it: scheme and host, with no path.
        val site = "https://exams.example"

        // Without the location permission, the first prompt asks for both fine and coarse
        // location.
        page { web.webChromeClient.onGeolocationPermissionsShowPrompt(site, callback) }
        assertArrayEquals(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            activity.lastRequestedPermission.requestedPermissions)
        // Granting answers the pending prompt for the site with allow = true.
        grantResult(true)
        assertEquals(listOf(site to true), answers)

        // With the permission already held, the site is allowed without a new request and another
        // origin is refused, each prompt answered exactly once.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        page { web.webChromeClient.onGeolocationPermissionsShowPrompt(site, callback) }
        page { web.webChromeClient.onGeolocationPermissionsShowPrompt("https://other.example", callback) }
        assertEquals(listOf(site to true, site to true, "https://other.example" to false), answers)
    }

    @Test
    fun cameraIsAskedForAndOtherOriginsAreDenied() {
        // A request from another origin is denied at once, with no permission request.
        val other = Request("https://other.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        page { web.webChromeClient.onPermissionRequest(other) }
        assertEquals(emptyList<String>(), other.answer)

        val camera = Request("https://exams.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        // The site's camera request stays unanswered while the app asks for CAMERA.
        page { web.webChromeClient.onPermissionRequest(camera) }
        assertNull(camera.answer)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), activity.lastRequestedPermission.requestedPermissions)
        // Granting CAMERA grants exactly the requested video resource.
        grantResult(true)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), camera.answer)
    }

    @Test
    fun otherBranchesOfLoadingPermissionsFilesAndLinks() {
        // A failed sub-resource leaves the page shown.
        page { web.webViewClient.onReceivedError(webView, request(SITE + "logo.png", false), error("404")) }
        // No error screen appears, because the failed request was not for the main frame.
        compose.onNodeWithText("Retry").assertDoesNotExist()

        // Progress 100 ends the initial load as well.
        page { web.webChromeClient.onProgressChanged(webView, 100) }
        overlay.assertDoesNotExist()

        // A denied camera permission denies the page's request; other media is granted as asked.
        val camera = Request("https://exams.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        page { web.webChromeClient.onPermissionRequest(camera) }
        grantResult(false)
        assertEquals(emptyList<String>(), camera.answer)
        val audio = Request("https://exams.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        page { web.webChromeClient.onPermissionRequest(audio) }
        assertEquals(listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), audio.answer)

        // A second file input releases the first one's callback.
        val answers = mutableListOf<Array<Uri>?>()
        page { web.webChromeClient.onShowFileChooser(webView, { answers += it }, null) }
        page { web.webChromeClient.onShowFileChooser(webView, { answers += it }, null) }
        // Only the first callback has been answered, and with null; the second one is still
        // pending.
        assertEquals(listOf(null), answers.toList())

        // A link no app takes is swallowed.
        shadowOf(compose.activity.application).checkActivities(true)
        // With activity checking on, an unresolvable mailto: link makes startActivity throw
        // ActivityNotFoundException, which CRMWebViewClient catches; the call still returns true.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, request("mailto:exam@exams.example")))
    }
}
