/*
 * Row-scoped composable that draws the cancel-vow action text in the theme's cinnabar colour using
 * inkKaiFamily.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
internal fun RowScope.CancelVowLabel(
    colors: InkWashColors
) {
    Text(
        text = "取消发愿",
        color = colors.cinnabar,
        fontFamily = inkKaiFamily
    )
}
