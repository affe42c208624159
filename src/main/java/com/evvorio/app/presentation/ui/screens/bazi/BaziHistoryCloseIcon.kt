/*
 * Draws a 20 dp close icon from the theme's icon set, tinted with the palette's paperAged color.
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

@Composable
internal fun BaziHistoryCloseIcon(colors: InkWashColors) {
    Icon(
        painter = painterResource(InkIcons.close),
        contentDescription = "关闭",
        modifier = Modifier.size(20.dp),
        tint = colors.paperAged
    )
}
