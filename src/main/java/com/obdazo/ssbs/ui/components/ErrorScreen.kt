/*
 * Shows a full-screen error for a failed connection: a fixed heading, a detail line and a retry
 * button in a padded, centred column. The detail line shows the caller's message when there is
 * one, and otherwise a generic check-your-connection string. The button only forwards clicks to
 * onRetry, so what retrying does is up to the caller.
 */
package com.obdazo.ssbs.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obdazo.ssbs.R
import com.obdazo.ssbs.ui.theme.NextInOrange

@Composable
fun ErrorScreen(message: String?, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.error_unable_to_connect),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        // A null message falls back to the string resource, for example when a load error carried
        // no description.
        Text(
            text = message ?: stringResource(R.string.error_check_connection),
            color = Color.White,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The button uses the orange theme accent with white text, and its label content is the
        // shared errorRetryLabel composable.
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = NextInOrange, contentColor = Color.White),
            content = ComposableSingletonsErrorScreen.errorRetryLabel
        )
    }
}
