/*
 * Renders an up-arrow glyph as a composable lambda object, using inkKaiFamily and the paperNew
 * colour of the given InkWashColors.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** 上箭头文本 */
internal class UpArrowText(
    private val colors: InkWashColors
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The arrow is drawn as Text, so its shape comes from the font.
        Text(
            text = "▲",
            color = colors.paperNew,
            fontFamily = inkKaiFamily
        )
    }
}
