/*
 * Back-arrow icon for the check-in screen. It is tinted with the theme's paperNew colour and
 * labelled 返回 for accessibility services.
 */
package com.evvorio.app.presentation.ui.screens.checkin

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme

@Composable
fun CheckinBackIcon() {
    Icon(
        painter = painterResource(InkIcons.arrowBack),
        contentDescription = "返回",
        tint = InkWashTheme.colors.paperNew
    )
}
