/*
 * Builds a composable lambda for a top-bar navigation slot. It is an icon button that runs the
 * given callback when tapped and draws the back-arrow icon tinted with the palette's paperNew
 * colour.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * 返回按钮。
 */
internal fun backButton(onNavigateBack: () -> Unit, colors: InkWashColors): @Composable () -> Unit = {
    IconButton(onClick = onNavigateBack) {
        // The icon is drawn at a fixed 20 dp, and contentDescription gives screen readers a label.
        Icon(
            painter = painterResource(InkIcons.arrowBack),
            contentDescription = "返回",
            modifier = Modifier.size(20.dp),
            tint = colors.paperNew
        )
    }
}
