/*
 * Renders the confirm label as row content, in bronze with the inkKaiFamily font, while the cancel
 * label uses paperAged.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** Confirm button label composable. */
@Composable
internal fun RowScope.ConfirmButtonLabel(colors: InkWashColors) {
    // The text is a fixed literal, so rewording means editing it here.
    Text("确定", color = colors.bronze, fontFamily = inkKaiFamily)
}
