/*
 * Draws the right-pointing chevron for moving to the next year, sized at 20dp and tinted cinnabar.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Shares its icon resource with NextMonthIcon; only size, tint and description tell them apart.
 */
class NextYearIcon(private val colors: com.evvorio.app.presentation.ui.theme.InkWashColors) {
    @Composable
    operator fun invoke() {
        // The "下一年" description is what accessibility services announce for this otherwise
        // text-free control.
        Icon(
            painter = painterResource(com.evvorio.app.presentation.ui.theme.InkIcons.chevronRight),
            contentDescription = "下一年",
            modifier = Modifier.size(20.dp),
            tint = colors.cinnabar
        )
    }
}
