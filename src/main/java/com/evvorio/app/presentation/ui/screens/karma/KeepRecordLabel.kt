/*
 * Composable label that draws 保留 in inkKaiFamily with the paperWeathered colour, the same text and
 * style as KeepConfirmLabel. Its (RowScope) -> Unit type lets it be passed as row-content for a
 * button.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

class KeepRecordLabel(private val colors: InkWashColors) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            "保留",
            fontFamily = inkKaiFamily,
            color = colors.paperWeathered
        )
    }
}
