package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.Composable
import androidx.compose.material3.Icon
import androidx.compose.ui.res.painterResource
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * “保存”图标，bronze 着色。
 */
internal val QimenSaveIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(InkIcons.save),
        contentDescription = "保存",
        tint = InkWashTheme.colors.bronze
    )
}
