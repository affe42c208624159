package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Label for the cancel action; its RowScope receiver fits a Material3 button's content slot.
 */
private val lambda1: @Composable RowScope.() -> Unit = {
    Text("取消", fontFamily = inkKaiFamily)
}
