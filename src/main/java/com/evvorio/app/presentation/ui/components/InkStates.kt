/*
 * Provides the stateless status blocks a page shows: a loader with a message, an error message
 * with a retry button, and a footer disclaimer. Each is a full-width Column centred horizontally,
 * with the caller's modifier applied before the width and padding, so spacing the caller adds sits
 * outside the block's own padding. The caller decides which block to show, and none of them
 * switches to another on its own.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** 加载中：爻线脉冲加载器 + 提示文字。 */
@Composable
fun InkLoadingState(
    message: String,
    modifier: Modifier = Modifier
) {
    // The 24dp vertical padding comes after the caller's modifier, so it pads inside any size or
    // padding the caller set.
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        YaoLineLoader()
        Spacer(Modifier.height(12.dp))
        Text(
            text = message,
            color = InkWashTheme.colors.paperAged,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
            textAlign = TextAlign.Center
        )
    }
}

/** 加载失败：错误信息 + 重试按钮。 */
@Composable
fun InkErrorState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Cinnabar here, against paperAged in the loading block, is what tells an error from
        // progress at a glance.
        Text(
            text = message,
            color = InkWashTheme.colors.cinnabar,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        // onRetry goes straight to the button, and this block stays on screen until the caller
        // replaces it, for example with InkLoadingState.
        InkButtonSecondary("重试", onClick = onRetry)
    }
}

/** 页尾免责声明：阴爻分隔线下的一行小字。 */
@Composable
fun InkDisclaimer(
    modifier: Modifier = Modifier,
    text: String = "以上内容仅供娱乐参考，请理性看待，勿作决策依据"
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 48dp inset on top of the column's 16dp keeps the divider narrower than the text
        // below it.
        InkDivider(modifier = Modifier.padding(horizontal = 48.dp), style = InkDividerStyle.YinYao)
        Spacer(Modifier.height(10.dp))
        Text(
            text = text,
            color = InkWashTheme.colors.paperFaded,
            fontSize = 11.sp,
            fontFamily = inkKaiFamily,
            lineHeight = 17.sp,
            textAlign = TextAlign.Center
        )
    }
}
