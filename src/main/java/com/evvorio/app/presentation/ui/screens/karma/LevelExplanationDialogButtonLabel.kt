/*
 * Renders the fixed confirm-button label for the level explanation dialog. It uses the theme's
 * bronze colour and the ink brush font family.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// Label of the confirm button in the level explanation dialog
@Composable
internal fun RowScope.LevelExplanationDialogButtonLabel(colors: InkWashColors) {
    // The text is a literal, so it does not vary with dialog state.
    Text(
        text = "知道了",
        color = colors.bronze,
        fontFamily = inkKaiFamily
    )
}
