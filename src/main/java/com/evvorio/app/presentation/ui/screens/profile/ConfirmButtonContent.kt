/*
 * Supplies button content as a RowScope composable lambda that shows the confirm label in cinnabar
 * with inkKaiFamily, setting it apart from the cancel label's color.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal fun confirmButtonContent(
    colors: InkWashColors
): @Composable (RowScope.() -> Unit) = {
    Text("确定", color = colors.cinnabar, fontFamily = inkKaiFamily)
}
