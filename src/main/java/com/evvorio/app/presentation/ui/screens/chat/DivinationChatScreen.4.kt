package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.delay

@Composable
private fun ChatBubble(
    message: ChatMessage,
    canRetry: Boolean,
    onRetry: () -> Unit,
    onCopy: (String) -> Unit,
    onLinkClick: (String) -> Unit
) {
    val colors = InkWashTheme.colors
    // Any role other than exactly "user" is drawn as an assistant bubble.
    val isUser = message.role == "user"

    // Bubble entry animation (soft ink "blooming": fade + rise from below).
    // The user bubble slides in from the right instead.
    var entered by remember { mutableStateOf(false) }
    // Flipping to true only after the first composition makes the animation run from 0 to 1 each
    // time this bubble enters composition; starting at true would show it with no entry animation.
    LaunchedEffect(Unit) { entered = true }
    val enterProgress by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        // soft ease-out cubic-like: start fast, settle softly without a hard snap
        animationSpec = tween(320, easing = FastOutSlowInEasing),
        label = "bubbleEnter"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer {
                // State is read inside the graphicsLayer lambda, so each animation frame only
                // updates the layer and does not recompose the row.
                alpha = enterProgress
                // At enterProgress 0.5 a user bubble is offset 10dp to the right and at half
                // alpha.
                if (isUser) {
                    // User bubble: slide in from the right edge (translate 20dp -> 0).
                    translationX = (1f - enterProgress) * 20.dp.toPx()
                } else {
                    // Assistant bubble: rise from below (translate 10dp -> 0)
                    translationY = (1f - enterProgress) * 10.dp.toPx()
                }
            },
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start
    ) {
        // Bubbles take at most 82% of the row width, leaving a gap on the side opposite the
        // speaker.
        Column(
            modifier = Modifier.fillMaxWidth(0.82f),
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
        ) {
            // isUser is checked first, so a user message that is also an error keeps the user fill
            // and border.
            val bubbleColor = when {
                isUser -> colors.cinnabar.copy(alpha = 0.14f)
                message.isError -> colors.cinnabar.copy(alpha = 0.06f)
                else -> colors.inkDense
            }
            val borderColor = when {
                isUser -> colors.cinnabar.copy(alpha = 0.45f)
                message.isError -> colors.cinnabar.copy(alpha = 0.5f)
                else -> colors.inkWash.copy(alpha = 0.4f)
            }
            val bubbleShape = if (isUser) {
                // The 2dp corner is the top corner on the speaker's side.
                RoundedCornerShape(topStart = 8.dp, topEnd = 2.dp, bottomStart = 8.dp, bottomEnd = 8.dp)
            } else {
                RoundedCornerShape(topStart = 2.dp, topEnd = 8.dp, bottomStart = 8.dp, bottomEnd = 8.dp)
            }
            Box(
                modifier = Modifier
                    .background(bubbleColor, bubbleShape)
                    .border(0.5.dp, borderColor, bubbleShape)
                    .padding(horizontal = 12.dp, vertical = 10.dp)
            ) {
                // Assistant bubble with empty content: before the streaming response arrives show "推演中…" to avoid a box with no text
                if (!isUser && message.streaming && message.content.isBlank()) {
                    // Yao-line loader in bronze.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        YaoLineLoader(size = YaoLoaderSize.SMALL, color = colors.bronze)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            "推演中…",
                            color = colors.paperWeathered,
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily)
                        )
                    }
                } else if (!isUser && !message.isError) {
                    // Assistant reply: rendered via MarkdownText. While streaming, the trailing
                    // cursor color blinks; once streaming ends the cursor color is unspecified.
                    val cursorColor = if (message.streaming) {
                        // Toggle the cursor between full and faint alpha every 530ms.
                        var cursorOn by remember { mutableStateOf(true) }
                        // The loop ends only when this branch leaves composition, for example when
                        // streaming turns false, which cancels the coroutine and drops cursorOn.
                        LaunchedEffect(Unit) {
                            while (true) {
                                delay(530L)
                                cursorOn = !cursorOn
                            }
                        }
                        // One full blink cycle is 1060ms, two 530ms halves.
                        colors.cinnabar.copy(alpha = if (cursorOn) 1f else 0.15f)
                    } else Color.Unspecified
                    MarkdownText(
                        source = message.content,
                        streaming = message.streaming,
                        color = colors.paperNew,
                        cursorColor = cursorColor,
                        onLinkClick = onLinkClick
                    )
                } else {
                    // User bubble & error bubble: plain text, no Markdown/link.
                    // Streaming messages get a trailing cursor character.
                    val display = message.content + if (message.streaming) "▍" else ""
                    // The text color follows isError alone, so a user error message is also shown
                    // in cinnabar.
                    Text(
                        text = display,
                        color = if (message.isError) colors.cinnabar else colors.paperNew,
                        style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
                        lineHeight = 24.sp
                    )
                }
            }
            // Error bubbles get a "重试" text action when retrying is allowed.
            if (message.isError && canRetry) {
                // Retry wins over copy: an error bubble only reaches the copy branch when canRetry
                // is false.
                Spacer(modifier = Modifier.height(4.dp))
                ChatActionText(text = "重试", onClick = onRetry)
            } else if (!isUser && !message.streaming && message.content.isNotBlank()) {
                // Copy action below a finished assistant bubble: copies this message's raw text.
                Spacer(modifier = Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Copies the raw message content, including any Markdown syntax, not the
                    // rendered text.
                    ChatActionText(text = "复制", onClick = { onCopy(message.content) })
                }
            }
        }
    }
}
