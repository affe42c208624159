/*
 * Draws one full-width, centered option label. Its weight and color depend on whether it matches
 * the current selection and whether it is enabled.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.evvorio.app.presentation.ui.theme.InkWashColors

internal class GanzhiOptionLabel(
    private val text: String,
    private val selectedText: String,
    private val enabled: Boolean,
    private val colors: InkWashColors,
) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            val labelStyle = MaterialTheme.typography.bodyMedium
            // Selection is an exact string match, so a disabled option is still bold when its text
            // equals selectedText.
            val fontWeight = if (text == selectedText) FontWeight.Bold else FontWeight.Normal
            // The disabled check comes first, so a disabled selected option is dimmed to faded
            // paperWeathered instead of drawn in bronze.
            val labelColor = when {
                !enabled -> colors.paperWeathered.copy(alpha = 0.3f)
                text == selectedText -> colors.bronze
                else -> colors.paperNew
            }
            Text(
                text = text,
                modifier = Modifier.fillMaxWidth(),
                color = labelColor,
                fontWeight = fontWeight,
                textAlign = TextAlign.Center,
                style = labelStyle
            )
        }
    }
