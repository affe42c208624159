/*
 * Draws the share button's text, switching the label and colour on isSharing. While sharing it
 * shows "生成中" in the faded paper colour; otherwise it shows "分享" in bronze. Both states use the
 * bold Kai label style.
 */
package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

private class ShareButtonLabel(
    private val colors: InkWashColors,
) : @Composable (Boolean) -> Unit {
    @Composable
    override fun invoke(isSharing: Boolean) {
        val label = if (isSharing) "生成中" else "分享"
        Text(
            label,
            style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
            color = if (isSharing) colors.paperFaded else colors.bronze,
            fontWeight = FontWeight.Bold,
        )
    }
}
