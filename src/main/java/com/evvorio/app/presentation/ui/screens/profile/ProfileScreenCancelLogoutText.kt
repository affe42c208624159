/*
 * Renders the cancel label "取消" as Row-scoped content, in the weathered paper color with the ink
 * Kai font family.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

internal class ProfileScreenCancelLogoutText(private val colors: InkWashColors) {
    @Composable
    operator fun RowScope.invoke() {
        // Text and styling match the delete dialog's cancel label exactly.
        Text("取消", color = colors.paperWeathered, fontFamily = inkKaiFamily)
    }
}
