/*
 * Shows a retry label in the palette's bronze color; as a RowScope extension it can only be called
 * inside a Row-like scope.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors

@Composable
internal fun RowScope.BaziHistoryRetryLabel(colors: InkWashColors) {
    Text("重试", color = colors.bronze)
}
