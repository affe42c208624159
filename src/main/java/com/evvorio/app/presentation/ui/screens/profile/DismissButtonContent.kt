/*
 * Renders a fixed medium-weight label in cinnabar using bodyMedium. As a RowScope extension, it
 * can only be called inside a row, such as a button's content slot.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.evvorio.app.presentation.ui.theme.InkWashColors

@Composable
internal fun RowScope.DismissButtonContent(
    colors: InkWashColors,
) {
    Text(
        text = "知道了",
        color = colors.cinnabar,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.bodyMedium,
    )
}
