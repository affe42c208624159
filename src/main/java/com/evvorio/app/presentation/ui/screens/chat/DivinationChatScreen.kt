/*
 * Shows a follow-up chat screen whose content comes entirely from the view model's state flow. The
 * top bar offers back and session-clear actions, followed by a summary card and an optional
 * fatal-error bar. The message list is built in a fixed order: an expired notice, an empty hint,
 * the finished turns, the live streaming bubble, a sending hint and a trailing spacer. An effect
 * keyed on the turn count and streaming text keeps that list scrolled to the bottom, and the input
 * bar gives way to an expired bar once the session expires. A separate bubble composable draws one
 * message with a loading state, a retry action and a copy action that writes to the system
 * clipboard.
 */
package com.evvorio.app.presentation.ui.screens.chat

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evvorio.app.presentation.ui.theme.InkKaiFamily
import com.evvorio.app.presentation.ui.theme.InkWashHandwritingFamily
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DivinationChatScreen(
    viewModel: DivinationChatViewModel,
    onBack: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The same remembered list state is shared by the LazyColumn and the auto-scroll effect, so
    // scroll position survives recomposition.
    val listState = rememberLazyListState()
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current

    // 复制去掉 markdown 的纯文本并提示
    fun copyToClipboard(s: String) {
        // Markdown is stripped before copying, so the clipboard gets plain text rather than raw
        // markup.
        clipboardManager.setText(AnnotatedString(stripMarkdown(s)))
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
    }

    // 自动滚到底
    androidx.compose.runtime.LaunchedEffect(state.turns.size, state.streamingDelta?.delta) {
        // The effect restarts whenever the turn count or the streamed delta text changes, so each
        // incoming chunk triggers another scroll.
        if (state.turns.isNotEmpty()) {
            // The index counts from the first list item. With 3 turns and no expired notice, the
            // turns sit at 0–2 and index 3 is the streaming bubble, the sending hint or the
            // spacer. If the expired notice is present, it shifts everything by one and index 3
            // becomes the last turn.
            listState.animateScrollToItem(state.turns.size)
        }
    }

    // The list gets weight(1f), so it takes the height left after the bar, card and input, keeping
    // the input pinned to the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InkWashTheme.colors.paper),
    ) {
        TopAppBar(
            title = {
                Column {
                    Text(
                        text = "返回起卦",
                        color = InkWashTheme.colors.inkDeepStop,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontFamily = InkWashHandwritingFamily,
                        ),
                    )
                    Text(
                        text = "跟进追问",
                        color = InkWashTheme.colors.inkFaint,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontFamily = InkWashHandwritingFamily,
                        ),
                    )
                }
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "返回",
                        tint = InkWashTheme.colors.inkDeepStop,
                    )
                }
            },
            actions = {
                IconButton(onClick = viewModel::clearSession) {
                    Icon(
                        imageVector = Icons.Filled.DeleteSweep,
                        contentDescription = "清空追问 session（仅释放远端 budget，不影响本地卦例）",
                        tint = InkWashTheme.colors.inkFaint,
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = InkWashTheme.colors.paper),
        )

        // 顶部摘要卡
        ConsultationSummaryCard(
            resultSummary = state.resultSummary,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )

        // The fatal bar is shown only while fatalError is non-null. It lets the user leave through
        // onBack or clear the error through dismissError.
        state.fatalError?.let { fatal ->
            ChatFatalBar(
                msg = fatal,
                onReturn = onBack,
                onDismiss = viewModel::dismissError,
            )
        }

        // 消息区
        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(
                horizontal = 16.dp,
                vertical = 12.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The expired notice is added first, so it stays above every message.
            if (state.isExpired) {
                item { ChatExpiredNotice() }
            }

            // The empty hint appears only when there are no turns and nothing is streaming, so it
            // vanishes as soon as the first delta arrives.
            if (state.turns.isEmpty() && state.streamingDelta == null) {
                item { ChatEmptyHint() }
            }
            itemsIndexed(state.turns) { _, turn ->
                ChatTurnRow(turn = turn)
            }
            state.streamingDelta?.let { d ->
                if (d.reasoning.isNotBlank() || d.delta.isNotBlank()) {
                    item {
                        StreamingChatBubble(
                            reasoning = d.reasoning,
                            content = d.delta,
                            done = d.done,
                        )
                    }
                }
            }
            // This hint covers the gap between sending and the first delta. Once streamingDelta is
            // set, the streaming bubble takes over.
            if (state.isSending && state.streamingDelta == null) {
                item { ChatSendingHint() }
            }
            // This item always exists, so with turns present the scroll index turns.size always
            // points at a real item even when nothing is streaming or sending.
            item { Spacer(Modifier.height(1.dp)) }
        }

        // 输入栏
        if (state.isExpired) {
            // When expired, the text field is replaced entirely, and the only action is to return.
            ExpiredInputBar(onBack = onBack)
        } else {
            // The field is controlled: it shows inputDraft from state, and each edit goes through
            // onInputChange before it reappears.
            ChatInputBar(
                inputDraft = state.inputDraft,
                isSending = state.isSending,
                onText = viewModel::onInputChange,
                onSend = viewModel::send,
            )
        }
    }
}

/**
 * Draws one message bubble: assistant messages are left-aligned with a washed background, and user
 * messages are right-aligned with an antique background.
 */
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
    // The system clipboard service is looked up once and kept across recompositions.
    val clipboard = remember { context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }

    val bgColor = if (isAssistant) colors.paperWashed.copy(alpha = 0.6f) else colors.paperAntique
    val borderColor = if (isAssistant) colors.inkFaint.copy(alpha = 0.4f) else colors.bronze.copy(alpha = 0.4f)

    val alignment = if (isAssistant) Alignment.Start else Alignment.End
    // The sharp 2 dp corner is the bottom corner on the speaker's side: bottom-start for the
    // assistant, bottom-end for the user.
    val shape = RoundedCornerShape(
        topStart = 16.dp,
        topEnd = 16.dp,
        bottomStart = if (isAssistant) 2.dp else 16.dp,
        bottomEnd = if (isAssistant) 16.dp else 2.dp
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = alignment,
        verticalArrangement = Arrangement.Top
    ) {
        // The bubble is capped at 480 dp wide, while the outer full-width column handles left or
        // right placement.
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
            // The spinner shows only when loading with no text yet. Once partial text arrives
            // during loading, the text is shown instead.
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
                    color = if (isAssistant) colors.paperAntique else colors.inkDeepStop,
                    lineHeight = 22.sp,
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily)
                )
            }
        }

        // Actions appear only for finished, non-empty messages, so nothing can be retried or
        // copied mid-stream.
        if (text.isNotEmpty() && !isLoading) {
            Spacer(Modifier.height(4.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.padding(horizontal = 4.dp)
            ) {
                // Retry is offered only on assistant bubbles whose caller allows it.
                if (isAssistant && canRetry) {
                    ActionMiniButton("重新生成", onClick = onRetry)
                    Spacer(Modifier.width(8.dp))
                }
                // This copies the raw text as given, with no markdown stripping and no toast,
                // unlike the screen's copyToClipboard.
                ActionMiniButton("复制回信", onClick = {
                    val clip = ClipData.newPlainText("玄机回信", text)
                    clipboard.setPrimaryClip(clip)
                })
            }
        }
    }
}
