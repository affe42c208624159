/*
 * Draws the fixed "确定" label as row content, in the theme's elementFire color and inkKaiFamily
 * font.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Its color differs from the cancel label's paperAged, so the two actions look different.
 */
internal class CesareanSectionConfirmText(
    private val colors: InkWashColors
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        Text(text = "确定", color = colors.elementFire, fontFamily = inkKaiFamily)
    }
}
