/*
 * Runs a three-slide onboarding: a full-bleed image for each slide, with back and next buttons
 * pinned to the bottom. The current slide index lives in remembered state. Only the buttons change
 * it, and they keep it within the slides list. Pressing next on the last slide calls onFinished
 * instead of advancing, and the caller decides what follows.
 */
package com.obdazo.ssbs.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obdazo.ssbs.R
import com.obdazo.ssbs.ui.theme.NextInBgDark
import com.obdazo.ssbs.ui.theme.NextInOrange

/**
 * Slides are shown in this order. Adding a drawable adds a slide, because the bounds checks use
 * slides.lastIndex.
 */
private val slides = listOf(R.drawable.onboarding_slide_1, R.drawable.onboarding_slide_2, R.drawable.onboarding_slide_3)

@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    var slide by remember { mutableIntStateOf(0) }

    Box(modifier = Modifier.fillMaxSize().background(NextInBgDark)) {
        // contentDescription numbers slides from 1, and the tests use it to find the current
        // slide.
        Image(
            painter = painterResource(id = slides[slide]),
            contentDescription = "Slide ${slide + 1}",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // SpaceBetween pushes the two children to opposite edges. navigationBarsPadding keeps them
        // clear of the system navigation bar.
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(24.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            if (slide > 0) {
                OutlinedButton(
                    onClick = { slide-- },
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                    content = ComposableSingletonsOnboardingScreen.previousSlideContent
                )
            } else {
                // An empty placeholder keeps two children in the row, so on the first slide the
                // next button is still pushed to the right edge.
                Spacer(modifier = Modifier)
            }
            // With three slides lastIndex is 2. Presses on slides 0 and 1 advance, while a press
            // on slide 2 calls onFinished and leaves the index at 2.
            Button(
                onClick = { if (slide < slides.lastIndex) slide++ else onFinished() },
                colors = ButtonDefaults.buttonColors(containerColor = NextInOrange, contentColor = Color.White),
                content = ComposableSingletonsOnboardingScreen.nextSlideContent
            )
        }
    }
}
