/*
 * Builds the content slot for a confirmation button: one text label drawn in the theme's star-gold
 * colour and font family.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Returns a row-scoped lambda, so a button can take it directly as its content.
 */
internal fun confirmButtonContent(
    colors: InkWashColors
): @Composable RowScope.() -> Unit = {
    Text(text = "知悉", color = colors.starGold, fontFamily = inkKaiFamily)
}
