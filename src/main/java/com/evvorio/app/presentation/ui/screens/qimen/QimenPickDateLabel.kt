package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * OutlinedButton 内容，“选择”，labelMedium 配 inkKai 字体。
 */
internal val QimenPickDateLabel: @Composable RowScope.() -> Unit = {
    Text(
        "选择",
        style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
    )
}
