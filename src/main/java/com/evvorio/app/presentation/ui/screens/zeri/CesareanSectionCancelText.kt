/*
 * Draws the fixed "取消" label as row content, in the theme's paperAged color and the inkKaiFamily
 * font.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * The theme colors come in through the constructor, so the label follows whichever InkWashColors
 * the caller passes.
 */
internal class CesareanSectionCancelText(
    private val colors: InkWashColors
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(text = "取消", color = colors.paperAged, fontFamily = inkKaiFamily)
    }
}
