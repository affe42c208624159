package com.evvorio.app.presentation.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * White bold "continue" label. As a top-level val, the same lambda instance is reused on every
 * recomposition.
 */
private val lambda1: @Composable () -> Unit = {
    Text("继续", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
}
