/*
 * Draws a fixed bold heading in the theme's bronze color. The class implements the composable
 * lambda type, so an instance can fill any `@Composable () -> Unit` slot.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashColors

internal class BaziChartTitle(private val colors: InkWashColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Copies the theme's `headlineMedium` style, so only weight and letter spacing differ from
        // it.
        Text(
            "你的命盘",
            style = MaterialTheme.typography.headlineMedium.copy(
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp
            ),
            color = colors.bronze
        )
    }
}
