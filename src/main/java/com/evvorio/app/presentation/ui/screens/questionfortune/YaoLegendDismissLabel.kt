/*
 * Shows the bold dismiss text for the yao legend in the theme's success colour, using large label
 * typography.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * Declared on RowScope, so it must be called from a Row's content.
 */
@Composable
fun RowScope.YaoLegendDismissLabel(colors: InkWashColors) {
    Text(
        text = "知道了",
        color = colors.success,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold
    )
}
