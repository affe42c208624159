/*
 * Draws the right-pointing chevron for moving to the next month, sized at 18dp and tinted
 * paperAged from the palette.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Month chevrons are smaller and muted (18dp, paperAged), while the year chevrons use 20dp and
 * cinnabar, so the two navigation levels look different.
 */
class NextMonthIcon(private val colors: com.evvorio.app.presentation.ui.theme.InkWashColors) {
    @Composable
    operator fun invoke() {
        // The contentDescription gives screen readers a label, since the icon alone carries no
        // text.
        Icon(
            painter = painterResource(com.evvorio.app.presentation.ui.theme.InkIcons.chevronRight),
            contentDescription = "下月",
            modifier = Modifier.size(18.dp),
            tint = colors.paperAged
        )
    }
}
