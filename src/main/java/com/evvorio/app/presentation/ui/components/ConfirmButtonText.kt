/*
 * Renders the confirm label as medium-weight cinnabar text in the ink Kai font, using the shared
 * ink-wash palette passed in.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

class ConfirmButtonText(
    private val colors: com.evvorio.app.presentation.ui.theme.InkWashColors
) {
    /**
     * Being a RowScope extension, it can only be invoked inside a Row-scoped content block, such
     * as a button's content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = "确定",
            color = colors.cinnabar,
            fontWeight = FontWeight.Medium,
            fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily
        )
    }
}
