/*
 * Builds the send-code button label from two shared states. Sending takes priority over a running
 * countdown, and a running countdown takes priority over the idle prompt.
 */
package com.evvorio.app.presentation.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
private fun RowScope.SendCodeLabel(colors: InkWashColors, isSendingCode: MutableState<Boolean>, countdown: MutableIntState) {
    val text = when {
        isSendingCode.value -> "发送中…"
        countdown.intValue > 0 -> "${countdown.intValue}s"
        else -> "获取验证码"
    }
    val sendCodeStyle = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
    // Cinnabar is used only when the countdown is exactly zero and no send is running. Otherwise
    // the label is drawn in the weathered paper color.
    Text(
        text,
        color = if (countdown.intValue == 0 && !isSendingCode.value) colors.cinnabar else colors.paperWeathered,
        style = sendCodeStyle,
    )
}
