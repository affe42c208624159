/*
 * Renders the logout label "退出" as Row-scoped content in cinnabar with the ink Kai font, the same
 * accent color the delete confirm label uses.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class ProfileScreenLogoutText(private val colors: InkWashColors) {
    @Composable
    operator fun RowScope.invoke() {
        Text("退出", color = colors.cinnabar, fontFamily = inkKaiFamily)
    }
}
