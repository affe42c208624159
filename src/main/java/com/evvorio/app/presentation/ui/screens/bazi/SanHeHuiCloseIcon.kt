/*
 * Supplies a close-button icon, a left chevron from the shared ink set, as a reusable composable
 * lambda.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * The tint is the given palette's weathered paper color, and the content description 关闭 labels the
 * icon for accessibility.
 */
internal fun sanHeHuiCloseIcon(colors: InkWashColors): @Composable () -> Unit = {
    Icon(
        painter = painterResource(InkIcons.chevronLeft),
        contentDescription = "关闭",
        tint = colors.paperWeathered
    )
}
