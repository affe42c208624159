/*
 * Draws a fixed Chinese label in the weathered paper colour and ink Kai font. It is a RowScope
 * extension, so it can only be placed inside a Row, such as a button's content.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
internal fun RowScope.AntidoteDialogButtonText(colors: InkWashColors) {
    Text("暂不", color = colors.paperWeathered, fontFamily = inkKaiFamily)
}
