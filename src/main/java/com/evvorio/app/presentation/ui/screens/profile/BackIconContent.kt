/*
 * Provides a composable lambda object that draws the back-arrow icon from InkIcons, tinted with
 * the paperNew colour of the InkWashColors passed in.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

internal class BackIconContent(
    private val colors: InkWashColors
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description gives accessibility services a label, and the tint recolours the
        // painter.
        Icon(
            painter = painterResource(id = InkIcons.arrowBack),
            contentDescription = "返回",
            tint = colors.paperNew
        )
    }
}
