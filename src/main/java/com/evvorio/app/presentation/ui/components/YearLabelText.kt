/*
 * Renders a small 11sp label in the ink Kai font, tinted paperAged, for use inside a Row.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

class YearLabelText(
    private val colors: com.evvorio.app.presentation.ui.theme.InkWashColors,
    private val label: String
) {
    @Composable
    operator fun RowScope.invoke() {
        // The label text is fixed at construction, so showing a different label requires a new
        // instance.
        Text(
            text = label,
            color = colors.paperAged,
            fontSize = 11.sp,
            fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily
        )
    }
}
