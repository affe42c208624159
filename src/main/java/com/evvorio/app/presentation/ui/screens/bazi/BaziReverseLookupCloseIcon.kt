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
internal fun BaziReverseLookupCloseIcon(colors: InkWashColors) {
    // painterResource only works inside composition, so this icon can only be drawn from a
    // composable context.
    Icon(
        painter = painterResource(id = InkIcons.close),
        contentDescription = "关闭",
        modifier = Modifier.size(20.dp),
        tint = colors.paperAged
    )
}
