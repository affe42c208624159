/*
 * Renders the cancel-side label of an action row in the theme's paperWeathered colour.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * The RowScope receiver means it can only be called from inside a Row's content.
 */
@Composable
internal fun RowScope.CancelLabel(colors: InkWashColors) {
    Text("取消", color = colors.paperWeathered)
}
