/*
 * Supplies button content as a RowScope composable lambda that shows the cancel label in the
 * paperWeathered color with inkKaiFamily.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal fun cancelButtonContent(
    colors: InkWashColors
): @Composable (RowScope.() -> Unit) = {
    Text("取消", color = colors.paperWeathered, fontFamily = inkKaiFamily)
}
