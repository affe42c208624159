/*
 * Supplies the cancel text for the hehun time picker as a RowScope composable, using the given
 * InkWashColors and inkKaiFamily.
 */
package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Keeps the colors so the label can be invoked inside a button's RowScope content.
 */
internal class HehunTimePickerCancelLabel(private val colors: InkWashColors) {
    @Composable
    operator fun RowScope.invoke() {
        Text("取消", color = colors.paperWeathered, fontFamily = inkKaiFamily)
    }
}
