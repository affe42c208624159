package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * “返回”图标，20dp，paperNew 着色。
 */
internal val QimenBackIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(InkIcons.arrowBack),
        contentDescription = "返回",
        modifier = Modifier.size(20.dp),
        tint = InkWashTheme.colors.paperNew
    )
}
