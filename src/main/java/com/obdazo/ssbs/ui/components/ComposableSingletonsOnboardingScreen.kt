/*
 * Stores the button contents for moving back and forward between onboarding slides as shared
 * RowScope lambdas. The two mirror each other: the back content puts its arrow icon before the
 * label, and the forward content puts it after. In both, a 6dp spacer separates the icon from the
 * label.
 */
package com.obdazo.ssbs.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obdazo.ssbs.R

object ComposableSingletonsOnboardingScreen {
    /**
     * Medium weight, against SemiBold in nextSlideContent, makes the back label render lighter
     * than the forward one.
     */
    val previousSlideContent: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_arrow_back),
            contentDescription = "Previous Slide",
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text("मागे", fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }

    /**
     * The text comes before the icon, so the forward arrow sits on the trailing side and points in
     * the direction of travel.
     */
    val nextSlideContent: @Composable RowScope.() -> Unit = {
        Text("पुढे", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(modifier = Modifier.width(6.dp))
        Icon(
            painter = painterResource(id = R.drawable.ic_arrow_forward),
            contentDescription = "Next Slide",
            modifier = Modifier.size(18.dp)
        )
    }
}
