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
internal fun BaziHistoryRecordDeleteIcon(colors: InkWashColors) {
    // copy(alpha = 0.6f) makes a faded copy of the colour for this icon and leaves colors.cinnabar
    // itself unchanged.
    Icon(
        painter = painterResource(id = InkIcons.delete),
        contentDescription = "删除",
        modifier = Modifier.size(16.dp),
        tint = colors.cinnabar.copy(alpha = 0.6f)
    )
}
