/*
 * Composable label that draws 撤销 in inkKaiFamily with the cinnabar colour, unlike the
 * paperWeathered 保留 labels. It fits a RowScope content slot.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

class RevokeLabel(private val colors: InkWashColors) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            "撤销",
            fontFamily = inkKaiFamily,
            color = colors.cinnabar
        )
    }
}
