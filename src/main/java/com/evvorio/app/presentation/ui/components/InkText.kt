/*
 * Draws one button label in the Kai family at 15sp bold; callers can change only the modifier and
 * the colour, which defaults to paperNew.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 按钮文字：楷体 15sp 加粗，与同意弹窗中的按钮标签一致。
 */
@Composable
fun InkText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.paperNew
) {
    Text(text, modifier = modifier, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
}
