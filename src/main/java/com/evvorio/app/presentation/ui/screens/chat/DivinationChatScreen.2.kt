package com.evvorio.app.presentation.ui.screens.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
private fun ChatIntroCard(domain: ChatDomain, category: String?) {
    val colors = InkWashTheme.colors
    val title = when (domain) {
        // A null category adds no suffix. A category "X" makes the title end with "·X".
        ChatDomain.COMBINED -> "已带入双术合参${category?.let { "·$it" }.orEmpty()}"
        ChatDomain.ICHING -> "已带入本卦卦象${category?.let { "·$it" }.orEmpty()}"
    }
    val body = when (domain) {
        ChatDomain.COMBINED -> "可就八字奇门综合评判、用神喜忌、调候得失或宜行日期继续追问，回答将紧扣本次合参结论。"
        ChatDomain.ICHING -> "可就卦辞、动爻、变卦或宜忌进展继续追问，回答将紧扣本卦义理。"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(0.5.dp, colors.bronze.copy(alpha = 0.4f), RoundedCornerShape(2.dp))
            .background(colors.bronze.copy(alpha = 0.06f), RoundedCornerShape(2.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .border(1.dp, colors.bronze.copy(alpha = 0.5f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = if (domain == ChatDomain.COMBINED) "参" else "卦",
                color = colors.bronze,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
            )
        }
        Spacer(Modifier.width(10.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = colors.bronze,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = body,
                color = colors.paperWeathered,
                lineHeight = 20.sp,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily)
            )
        }
    }
}

@Composable
private fun ChatMessageBubble(
    text: String,
    isAssistant: Boolean,
    isLoading: Boolean,
    canRetry: Boolean,
    onRetry: () -> Unit
) {
    val colors = InkWashTheme.colors
    val context = LocalContext.current
    // The ClipboardManager lookup is cached across recompositions instead of running on every
    // redraw.
    val clipboard = remember { context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }

    val bgColor = if (isAssistant) colors.paperWashed.copy(alpha = 0.6f) else colors.paperAntique
    val borderColor = if (isAssistant) colors.inkFaint.copy(alpha = 0.4f) else colors.bronze.copy(alpha = 0.4f)

    val alignment = if (isAssistant) Alignment.Start else Alignment.End
    // The bottom corner on the speaker's side is nearly square, giving the bubble a tail toward
    // that side.
    val shape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 16.dp,
        bottomStart = if (isAssistant) 2.dp else 16.dp,
        bottomEnd = if (isAssistant) 16.dp else 2.dp
    )

    // The outer column fills the width so that Start or End alignment pushes the bubble to the
    // assistant's or user's side.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = alignment,
        verticalArrangement = Arrangement.Top
    ) {
        // Bubbles are capped at 480dp wide. Clipping comes before border and background so both
        // follow the rounded shape.
        Column(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .clip(shape)
                .border(0.5.dp, borderColor, shape)
                .background(bgColor, shape)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A spinner appears only while loading with no text yet. Once streamed text arrives
            // during loading, that partial text shows in place of the spinner.
            if (isLoading && text.isEmpty()) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    CircularProgressIndicator(
                        color = colors.bronze,
                        strokeWidth = 1.5.dp,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "占心回信...",
                        color = colors.paperWeathered,
                        fontWeight = FontWeight.Normal,
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily)
                    )
                }
            } else {
                Text(
                    text = text,
                    color = colors.paperAntique,
                    lineHeight = 22.sp,
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily)
                )
            }
        }

        // The action row stays hidden while loading and for empty text, so copy and retry never
        // act on a partial or blank reply.
        if (text.isNotEmpty() && !isLoading) {
            Spacer(Modifier.height(4.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(horizontal = 4.dp)
            ) {
                // Retry is offered only on assistant bubbles the caller marks retryable. User
                // bubbles get only the copy action.
                if (isAssistant && canRetry) {
                    ActionMiniButton("重新生成", onClick = onRetry)
                    Spacer(Modifier.width(8.dp))
                }
                // Copying always takes the bubble's full text as plain text, with "玄机回信" as the
                // clip label.
                ActionMiniButton("复制回信", onClick = {
                    val clip = ClipData.newPlainText("玄机回信", text)
                    clipboard.setPrimaryClip(clip)
                })
            }
        }
    }
}
