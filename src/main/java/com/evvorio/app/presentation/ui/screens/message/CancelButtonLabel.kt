/*
 * Renders the cancel label as row content, in the theme's paperAged colour and the inkKaiFamily
 * font.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** Cancel button label composable. */
@Composable
internal fun RowScope.CancelButtonLabel(colors: InkWashColors) {
    // The text is a fixed literal rather than a string resource.
    Text("取消", color = colors.paperAged, fontFamily = inkKaiFamily)
}
