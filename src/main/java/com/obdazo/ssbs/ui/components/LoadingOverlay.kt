/*
 * Shows the shared overlay content while show is true, using AnimatedVisibility's default enter
 * and exit animations.
 */
package com.obdazo.ssbs.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable

@Composable
fun LoadingOverlay(show: Boolean) {
    AnimatedVisibility(visible = show, content = ComposableSingletonsLoadingOverlay.loadingOverlayContent)
}
