/*
 * Chooses between onboarding and the web screen using a flag in private SharedPreferences. The
 * flag is read once into Compose state. Finishing onboarding writes the flag with apply() and
 * flips the state, so the web screen appears at once and later starts skip onboarding. The web
 * screen's first finished load is reported to the system as fully drawn.
 */
package com.obdazo.ssbs

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.obdazo.ssbs.ui.components.OnboardingScreen
import com.obdazo.ssbs.ui.components.WebViewScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        setContent {
            var onboarded by remember { mutableStateOf(prefs.getBoolean(ONBOARDING_DONE, false)) }
            if (onboarded) {
                WebViewScreen(onInitialLoadFinished = { reportFullyDrawn() })
            } else {
                OnboardingScreen(onFinished = {
                    prefs.edit().putBoolean(ONBOARDING_DONE, true).apply()
                    onboarded = true
                })
            }
        }
    }

    /**
     * The tests share these keys and write the same flag directly.
     */
    companion object {
        const val PREFS = "ssbs"
        const val ONBOARDING_DONE = "onboarding_done"
    }
}
