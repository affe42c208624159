package com.evvorio.app.presentation.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * "Agree and continue" label. Its styling matches lambda2, so both consent buttons read alike.
 */
private val lambda1: @Composable () -> Unit = {
    Text("同意并继续", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
}

/**
 * Shorter "agree" variant with the same colour, size and weight.
 */
private val lambda2: @Composable () -> Unit = {
    Text("同意", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
}
