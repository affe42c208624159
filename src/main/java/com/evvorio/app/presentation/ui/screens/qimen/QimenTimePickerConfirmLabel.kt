package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * TextButton 内容，“确定”，bronze 色，inkKai 字体。
 */
internal val QimenTimePickerConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(
        "确定",
        color = InkWashTheme.colors.bronze,
        fontFamily = inkKaiFamily
    )
}
