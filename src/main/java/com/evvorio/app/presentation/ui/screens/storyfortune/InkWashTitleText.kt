/*
 * Composable label that shows a fixed prompt string in the bodyMedium style, with only the font
 * family swapped for inkKaiFamily, tinted with the weathered paper color.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class InkWashTitleText(
    private val colors: InkWashColors,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            "心中所求之事（可选）",
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
            color = colors.paperWeathered,
        )
    }
}
