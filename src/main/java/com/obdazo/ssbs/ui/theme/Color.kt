/*
 * Theme colours: the dark onboarding background and the orange button accent.
 */
package com.obdazo.ssbs.ui.theme

import androidx.compose.ui.graphics.Color

val NextInBgDark = Color(0xFF07153B)
val NextInOrange = Color(0xFFFF5E4D)
