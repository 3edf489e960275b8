/*
 * Supplies one stored full-screen loading overlay: a dark box holding a cropped splash image, with
 * an orange progress spinner near the bottom. The AnimatedVisibilityScope receiver means it serves
 * as the content of an AnimatedVisibility block, which decides when it shows and hides.
 */
package com.obdazo.ssbs.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obdazo.ssbs.R
import com.obdazo.ssbs.ui.theme.NextInBgDark
import com.obdazo.ssbs.ui.theme.NextInOrange

object ComposableSingletonsLoadingOverlay {
    val loadingOverlayContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize().background(NextInBgDark),
            contentAlignment = Alignment.TopStart
        ) {
            // The image is declared before the spinner, so the spinner is drawn on top of it. Crop
            // fills the box without distortion by trimming any overflow.
            Image(
                painter = painterResource(id = R.drawable.splash_background),
                contentDescription = stringResource(id = R.string.app_name),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The spinner is aligned to BottomCenter with 80dp of bottom padding, which lifts the
            // 36dp spinner clear of the bottom edge.
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 80.dp)
                    .size(36.dp),
                color = NextInOrange,
                strokeWidth = 3.dp
            )
        }
    }
}
