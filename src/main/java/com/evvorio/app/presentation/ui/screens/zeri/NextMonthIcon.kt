/*
 * Draws the right-chevron icon for the next-month control, tinted with colors.paperAged, as an
 * object that can be passed where a composable lambda is expected.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors

internal class NextMonthIcon(private val colors: InkWashColors) :
    @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Screen readers announce the contentDescription for this icon.
        Icon(
            painter = painterResource(InkIcons.chevronRight),
            contentDescription = "下月",
            tint = colors.paperAged
        )
    }
}
