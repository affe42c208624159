/*
 * Shows the notice placed before the system notification permission request, as a Dialog holding
 * one styled Column: title, divider, fixed explanation text and two full-width buttons. The
 * primary button reports onContinue, while the secondary button and back press both report onSkip.
 * The dialog keeps no visibility state of its own, so it stays on screen until the caller stops
 * composing it.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

private val lambda1: @Composable () -> Unit = {
    Text("继续", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
}

/**
 * 通知权限请求前置说明弹窗
 *
 * 用水墨风文案说明通知权限用途；点击继续调用 [onContinue]，
 * 点击"暂不开启"或按返回键调用 [onSkip]，点击弹窗外部不会关闭。
 */
@Composable
fun NotificationPermissionRationaleDialog(
    onContinue: () -> Unit,
    onSkip: () -> Unit
) {
    val colors = InkWashTheme.colors
    // onSkip doubles as the dismiss request, which with these properties fires only on back press.
    Dialog(
        onDismissRequest = onSkip,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false
        )
    ) {
        // Modifier order matters: clip before background rounds the fill, the border follows the
        // same shape, and padding comes last so the content sits inside both.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(2.dp))
                .background(colors.inkMedium)
                .border(1.dp, colors.inkWash, RoundedCornerShape(2.dp))
                .padding(24.dp)
        ) {
            Text(
                text = "通知权限使用说明",
                color = colors.cinnabar,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            Spacer(Modifier.height(14.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(16.dp))
            // The body is one fixed string; the blank line separates the lead paragraph from the
            // bullet lines, and lineHeight 21sp spaces out the 13sp text.
            Text(
                text = "为向您推送命理提醒、每日运势、月相与节气等天象消息," +
                    "我们需要申请系统通知权限。\n\n" +
                    "· 权限仅用于在通知栏展示提醒,不会用于其他用途;\n" +
                    "· 您可以选择「暂不开启」,不影响应用其他功能;\n" +
                    "· 开启后也可随时在系统设置中关闭。",
                color = colors.paperNew,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 21.sp
            )
            Spacer(Modifier.height(24.dp))
            // InkButtonWideContent takes composable content, while InkButtonSecondary below takes
            // a plain text string.
            InkButtonWideContent(onClick = onContinue) {
                Text(text = "开启通道")
            }
            Spacer(Modifier.height(10.dp))
            InkButtonSecondary(
                text = "暂不开启",
                onClick = onSkip,
                fullWidth = true
            )
        }
    }
}
