/*
 * Holds a prebuilt retry label so that every caller shares one composable lambda rather than
 * defining its own.
 */
package com.obdazo.ssbs.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.obdazo.ssbs.R

object ComposableSingletonsErrorScreen {
    /**
     * The RowScope receiver lets this lambda fill a Material Button's content slot, and its text
     * comes from the localized retry string.
     */
    val errorRetryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.retry),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
