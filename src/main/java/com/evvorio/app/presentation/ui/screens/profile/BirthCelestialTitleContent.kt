package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 标题 "出生天象"。
 */
internal fun titleContent(colors: InkWashColors): @Composable () -> Unit = {
    Text(
        "出生天象",
        color = colors.bronze,
        fontWeight = FontWeight.Bold,
        fontFamily = inkKaiFamily,
        letterSpacing = 2.sp
    )
}
