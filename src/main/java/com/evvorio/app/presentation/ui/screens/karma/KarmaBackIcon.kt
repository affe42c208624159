/*
 * Renders the back-arrow icon as a composable function object, tinted with the paperNew colour
 * from the supplied palette.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

/** 积善页返回图标渲染对象。 */
internal class KarmaBackIcon(private val colors: InkWashColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description gives screen readers a label for the icon.
        Icon(
            painter = painterResource(InkIcons.arrowBack),
            contentDescription = "返回",
            tint = colors.paperNew
        )
    }
}
