/*
 * Checks under Robolectric that MainActivity shows onboarding on first start and the web screen
 * once the onboarding flag is stored. restart recreates the activity so the flag is read again
 * from SharedPreferences, which shows it persists beyond Compose state. A WebView in the window's
 * view tree stands for the web screen being shown.
 */
package com.obdazo.ssbs

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun online() = setOnline(compose.activity, true)

    private fun webView() = findWebView(compose.activity.window.decorView)

    private fun restart() {
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
    }

    @Test
    fun firstStartShowsOnboardingLaterStartsTheWebScreen() {
        compose.onNodeWithContentDescription("Slide 1").assertExists()
        // The back button is absent on the first slide.
        compose.onNodeWithText("मागे").assertDoesNotExist()
        assertNull(webView())

        // The flag is written directly rather than through the buttons, so only the restart picks
        // it up.
        finishOnboarding(compose.activity)
        restart()
        compose.onNodeWithText("पुढे").assertDoesNotExist()
        assertEquals("https://exams.example/", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun onboardingMovesBothWaysAndFinishingIsRemembered() {
        compose.onNodeWithText("पुढे").performClick()
        compose.onNodeWithText("पुढे").performClick()
        compose.onNodeWithContentDescription("Slide 3").assertExists()
        compose.onNodeWithText("मागे").performClick()
        compose.onNodeWithContentDescription("Slide 2").assertExists()
        compose.onNodeWithText("पुढे").performClick()
        // This second press happens on slide 3, the last one, so it finishes onboarding instead of
        // advancing.
        compose.onNodeWithText("पुढे").performClick()
        compose.onNodeWithContentDescription("Slide 3").assertDoesNotExist()
        assertNotNull(webView())

        restart()
        compose.onNodeWithText("पुढे").assertDoesNotExist()
        assertNotNull(webView())
    }
}
