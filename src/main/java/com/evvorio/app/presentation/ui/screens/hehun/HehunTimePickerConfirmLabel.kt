/*
 * Supplies the bold confirm text for the hehun time picker, invoked as RowScope content such as a
 * button label.
 */
package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class HehunTimePickerConfirmLabel(private val colors: InkWashColors) {
    @Composable
    operator fun RowScope.invoke() {
        // Uses colors.success and bold weight, unlike the cancel label, which uses paperWeathered.
        Text("确定", color = colors.success, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
    }
}
