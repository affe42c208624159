/*
 * Draws a 20.dp close icon from InkIcons, tinted with the caller's paperAged color.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

internal class InkCloseIcon(
    private val colors: InkWashColors,
) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            val iconPainter = painterResource(InkIcons.close)
            val iconTint = colors.paperAged
            // Screen readers announce the content description 关闭 (close), since the icon shows no
            // visible text.
            Icon(
                painter = iconPainter,
                contentDescription = "关闭",
                modifier = Modifier.size(20.dp),
                tint = iconTint
            )
        }
    }
