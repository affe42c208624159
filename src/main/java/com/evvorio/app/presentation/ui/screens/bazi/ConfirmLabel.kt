/*
 * Renders the accept label of an action row in bold bronze, which sets it apart from the plain
 * paperWeathered cancel label.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.evvorio.app.presentation.ui.theme.InkWashColors

@Composable
internal fun RowScope.ConfirmLabel(colors: InkWashColors) {
    Text("确定", color = colors.bronze, fontWeight = FontWeight.Bold)
}
