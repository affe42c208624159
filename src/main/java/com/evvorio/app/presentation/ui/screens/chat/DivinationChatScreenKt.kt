package com.evvorio.app.presentation.ui.screens.chat

import android.app.Activity
import android.app.Application
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkBrushFamily
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 追问分享入口开关
private const val CHAT_SHARE_ENABLED = false

// 单条追问最大长度，超出的输入不被接受。输入到 INPUT_WARN_LEN 时展示字数计数。
private const val MAX_INPUT_LEN = 500
/**
 * The counter appears from 400 characters, so a draft of 399 shows no count.
 */
private const val INPUT_WARN_LEN = 400

// Markdown 语法匹配
private val MD_BULLET = Regex("^[+\\-*\u2022]\\s+")
/**
 * Matches "1. ", "1) " or "1、", and captures the number. Whitespace is required after "." or ")"
 * but optional after "、".
 */
private val MD_ORDERED = Regex("^(\\d+)(?:[.)]\\s+|\u3001\\s*)")
/**
 * The lazy match pairs the nearest markers, so "**a** and **b**" yields two bold spans.
 */
private val MD_BOLD = Regex("\\*\\*(.+?)\\*\\*")
/**
 * The URL may not contain spaces or ")". The link text may not contain "]".
 */
private val MD_LINK = Regex("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)")
private val MD_HEADING = Regex("^#{1,6}\\s*")
/**
 * Group 1 is the run of "#" (level 1–6) and group 2 is the heading text. MD_HEADING only strips
 * the prefix.
 */
private val MD_HEADING_FULL = Regex("^(#{1,6})\\s*(.*)$")
/**
 * A backtick span cannot cross a line break.
 */
private val MD_CODE_INLINE = Regex("`([^`\\n]+)`")
/**
 * The lookarounds reject a single "*" that touches another "*", so "**bold**" is not read as
 * italic.
 */
private val MD_ITALIC = Regex("(?<!\\*)\\*([^*\\n]+?)\\*(?!\\*)")

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DivinationChatScreen(
    sessionId: String,
    onNavigateBack: () -> Unit
) {
    val c = InkWashTheme.colors
    val context = LocalContext.current
    val application = context.applicationContext as Application
    // viewModel returns the instance already stored for this owner, so the factory and its
    // sessionId are used only when that instance is first created.
    val vm: DivinationChatViewModel = viewModel(
        factory = DivinationChatViewModelFactory(application, sessionId)
    )
    val messages by vm.messages.collectAsState()
    val isStreaming by vm.isStreaming.collectAsState()
    val retrying by vm.retrying.collectAsState()
    val suggestions by vm.suggestions.collectAsState()
    val domain = vm.domain
    val contextMissing = vm.contextMissing

    val clipboard = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    val activity = context as? Activity
    // 输入框内容（本地状态，非 ViewModel）
    var input by remember { mutableStateOf("") }
    var sharing by remember { mutableStateOf(false) }

    val listState = rememberLazyListState()
    val hasAnswer = messages.any {
        it.role == "assistant" && !it.isError && !it.streaming && it.content.isNotBlank()
    }

    // 判底：最后一条 item 底部距视口底 ≤ 8px 即算到底；没有可见 item 时也算到底。
    val atBottomNow by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()
            // An empty viewport counts as at the bottom, so following stays on before the first
            // layout.
            if (last == null) true
            else run {
                // The last item counts only if it is the final item in the list, including the
                // suggestions row when shown. The 8px slack keeps rounding from flipping the
                // state.
                val lastFullyVisible = last.index >= info.totalItemsCount - 1 &&
                    last.offset + last.size <= info.viewportEndOffset + 8
                lastFullyVisible
            }
        }
    }
    // 是否已离开顶部——驱动顶部分隔线。
    val isScrolled by remember {
        // True once the first item is scrolled even 1px, which fades in the divider.
        derivedStateOf { listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0 }
    }

    // 跟底状态：新消息时强制恢复；用户滚动结束后按是否在底部决定。
    var autoFollow by remember { mutableStateOf(true) }
    // 程序滚动期间为 true，避免把程序滚动当成用户滚动。
    var isAutoScrolling by remember { mutableStateOf(false) }

    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .collect { scrolling ->
                if (!scrolling && !isAutoScrolling) autoFollow = atBottomNow
            }
    }

    // 消息条数变化：恢复跟底并平滑滚到最后一条。
    LaunchedEffect(messages.size) {
        // With no messages there is nothing to follow, and autoFollow keeps its current value.
        if (messages.isEmpty()) return@LaunchedEffect
        autoFollow = true
        isAutoScrolling = true
        try {
            // The intro item sits at index 0, so messages occupy indices 1..size and messages.size
            // is the last message's index. An offset of Int.MAX_VALUE is clamped by the list, so
            // the scroll goes as far into that item as it can and shows its bottom.
            listState.animateScrollToItem(messages.size, Int.MAX_VALUE)
        } finally {
            // The flag is reset in finally because a restarted or cancelled effect still ends
            // here. If it stayed true, the scroll-end collector would stop updating autoFollow for
            // good.
            isAutoScrolling = false
        }
    }

    // 流式内容增长：仍在跟底时直接滚到底。
    LaunchedEffect(messages.lastOrNull()?.content?.length) {
        if (messages.isEmpty() || !autoFollow) return@LaunchedEffect
        isAutoScrolling = true
        try {
            // This is an instant scroll, not an animated one. Each new chunk changes the key and
            // restarts this effect, which would cancel any running animation.
            listState.scrollToItem(messages.size, Int.MAX_VALUE)
        } finally {
            isAutoScrolling = false
        }
    }

    // 流式结束且出现快捷问题时，若仍跟底则追到快捷问题一行。
    LaunchedEffect(isStreaming, suggestions) {
        // Keyed on both values, so this runs when streaming ends and again whenever the suggestion
        // list changes.
        if (isStreaming || suggestions.isEmpty() || messages.isEmpty() || !autoFollow) return@LaunchedEffect
        isAutoScrolling = true
        try {
            // With the intro at 0 and messages at 1..size, messages.size + 1 is the index of the
            // "suggestions" item.
            listState.animateScrollToItem(messages.size + 1, Int.MAX_VALUE)
        } finally {
            isAutoScrolling = false
        }
    }

    // 键盘弹出：稍等 IME 动画后，若仍跟底则把列表滚回底部。
    val imeVisible = WindowInsets.isImeVisible
    LaunchedEffect(imeVisible) {
        if (!imeVisible || messages.isEmpty() || !autoFollow) return@LaunchedEffect
        // Waits for the IME animation so the scroll uses the shrunken viewport. If this effect
        // restarts during the delay, it is cancelled before any scroll starts.
        delay(150L)
        isAutoScrolling = true
        try {
            // totalItemsCount includes the intro and any suggestions row. When suggestions are
            // shown, this lands below them rather than on the last message.
            val last = listState.layoutInfo.totalItemsCount - 1
            if (last >= 0) {
                listState.scrollToItem(last, Int.MAX_VALUE)
            }
        } finally {
            isAutoScrolling = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.inkHeavy)
    ) {
        // ===== 顶部栏：返回 | 标题 + 占卜主题 =====
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .then(Modifier.clickable(onClickLabel = "返回", role = Role.Button) { onNavigateBack() }),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Rounded.KeyboardArrowLeft, contentDescription = "返回", tint = c.paperAged)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    if (domain == ChatDomain.COMBINED) "合参问答" else "卦象问答",
                    color = c.paperNew,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily)
                )
                // 标题副行：显示卜问主题；空串或 null 时不显示。
                val subject = vm.question?.takeIf { it.isNotBlank() }
                if (subject != null) {
                    Text(
                        subject,
                        color = c.paperWeathered,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily)
                    )
                }
            }
            // Matches the 44dp back button so the row is balanced on both sides.
            Spacer(modifier = Modifier.width(44.dp))
        }

        // 顶部分隔线：列表离开顶部时 200ms 淡入，未滚动时 alpha=0。
        val dividerAlpha by animateFloatAsState(
            targetValue = if (isScrolled) 0.5f else 0f,
            animationSpec = tween(200),
            label = "topDivider"
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .graphicsLayer { alpha = dividerAlpha }
                .background(c.inkWash)
        )

        // ===== 重连提示：流式断线自动重试期间显示 =====
        AnimatedVisibility(
            visible = retrying,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(c.cinnabar.copy(alpha = 0.08f))
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                YaoLineLoader(size = YaoLoaderSize.SMALL, color = c.cinnabar)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "网络不稳，正在重连…",
                    color = c.cinnabar,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily)
                )
            }
        }

        // ===== 消息列表 =====
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // The watermark is drawn under the list, so the intro item scrolls over it.
            if (messages.isEmpty() && !contextMissing) {
                // 空态淡水印：合参→"参"、卦象问答→"卦"；上下文缺失时隐藏。
                val watermarkText = if (domain == ChatDomain.COMBINED) "参" else "卦"
                Text(
                    text = watermarkText,
                    color = c.bronze.copy(alpha = 0.06f),
                    fontSize = 140.sp,
                    fontFamily = inkBrushFamily,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item(key = "intro") {
                    ChatIntro(contextMissing = contextMissing, domain = domain, vm = vm)
                }

                // Keys must be unique across the list. Two messages with the same id make the lazy
                // list throw.
                itemsIndexed(messages, key = { _, m -> m.id }) { index, message ->
                    ChatMessageItem(
                        message = message,
                        isLast = index == messages.lastIndex,
                        vm = vm,
                        clipboard = clipboard,
                        context = context,
                        uriHandler = uriHandler
                    )
                }

                // 快捷问题：非流式、上下文完整且有建议时显示。
                if (!isStreaming && !contextMissing && suggestions.isNotEmpty()) {
                    item(key = "suggestions") {
                        // Sending a chip also clears any draft in the field.
                        SuggestionChips(chips = suggestions, onAsk = {
                            vm.send(it)
                            input = ""
                        })
                    }
                }
            }

            // 回到底部按钮：退出跟底时显示；流式中边框呼吸。
            AnimatedVisibility(
                visible = !autoFollow,
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 12.dp),
                enter = fadeIn() + scaleIn(initialScale = 0.8f),
                exit = fadeOut() + scaleOut(targetScale = 0.8f)
            ) {
                val pulse = rememberInfiniteTransition(label = "fabPulse")
                val borderAlpha by pulse.animateFloat(
                    initialValue = 0.35f,
                    targetValue = 0.9f,
                    animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
                    label = "fabBorder"
                )
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(c.inkDense, CircleShape)
                        .border(1.dp, c.cinnabar.copy(alpha = if (isStreaming) borderAlpha else 0.5f), CircleShape)
                        .then(Modifier.clickable(role = Role.Button, onClickLabel = "回到底部") {
                            scope.launch {
                                // autoFollow is set before the scroll, so the button hides at once
                                // and the collector's check is skipped while the scroll runs.
                                autoFollow = true
                                isAutoScrolling = true
                                try {
                                    val last = listState.layoutInfo.totalItemsCount - 1
                                    // On a short list the scroll ends with everything visible, and
                                    // the next user scroll re-evaluates following.
                                    if (last >= 0) listState.animateScrollToItem(last, Int.MAX_VALUE)
                                } finally {
                                    isAutoScrolling = false
                                }
                            }
                        }),
                    contentAlignment = Alignment.Center
                ) {
                    Text("↓", color = c.cinnabar, style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily))
                }
            }
        }

        // ===== 输入区：键盘/导航栏避让 + 输入框 + 发送按钮 =====
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.inkDense)
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // 接近上限时显示字数计数，触顶变朱砂色。
            if (input.length >= INPUT_WARN_LEN) {
                Text(
                    "${input.length}/$MAX_INPUT_LEN",
                    color = if (input.length >= MAX_INPUT_LEN) c.cinnabar else c.paperWeathered,
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                    modifier = Modifier.align(Alignment.End).padding(end = 4.dp, bottom = 2.dp)
                )
            }
            Row(
                verticalAlignment = Alignment.Bottom
            ) {
                // The box grows with the text up to 120dp. Beyond that the field scrolls
                // internally.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 44.dp, max = 120.dp)
                        .background(c.inkLight, RoundedCornerShape(4.dp))
                        .border(1.dp, c.inkWash.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The hint overlays the empty field rather than being part of its text, so it
                    // never counts toward the length.
                    if (input.isEmpty()) {
                        val hint = when {
                            contextMissing -> "会话已过期，请返回重新发起追问"
                            domain == ChatDomain.COMBINED -> "就此合参结果继续追问…"
                            else -> "就此卦继续追问…"
                        }
                        Text(
                            hint,
                            color = c.inkMist,
                            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily)
                        )
                    }
                    // When the context is missing, the field is disabled and the hint explains
                    // why.
                    BasicTextField(
                        value = input,
                        onValueChange = { if (it.length <= MAX_INPUT_LEN) input = it },
                        enabled = !contextMissing,
                        textStyle = MaterialTheme.typography.bodyMedium.copy(
                            color = c.paperNew,
                            fontFamily = inkKaiFamily
                        ),
                        keyboardOptions = KeyboardOptions(
                            // 软键盘回车显示「发送」键
                            imeAction = ImeAction.Send
                        ),
                        keyboardActions = KeyboardActions(
                            // 软键盘「发送」键：非流式、上下文完整且输入非空时发送并清空输入
                            onSend = {
                                if (!isStreaming && !contextMissing && input.isNotBlank()) {
                                    vm.send(input)
                                    input = ""
                                }
                            }
                        ),
                        cursorBrush = SolidColor(c.cinnabar),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                // 发送按钮：上下文完整且（流式中或输入非空）时可点；流式中点击为停止。
                val sendEnabled = !contextMissing && (isStreaming || input.isNotBlank())
                // 背景色 200ms 渐变：可用为朱砂，不可用为淡墨。
                val animBg by animateColorAsState(
                    targetValue = if (sendEnabled) c.cinnabar else c.inkWash.copy(alpha = 0.3f),
                    animationSpec = tween(200),
                    label = "sendBg"
                )
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(animBg, RoundedCornerShape(4.dp))
                        .then(Modifier.clickable(
                            enabled = sendEnabled,
                            role = Role.Button,
                            onClickLabel = if (isStreaming) "停止生成" else "发送"
                        ) {
                            // While streaming, the button is enabled even with empty input, and a
                            // tap stops generation instead of sending.
                            if (isStreaming) {
                                vm.stop()
                            } else if (input.isNotBlank()) {
                                vm.send(input); input = ""
                            }
                        }),
                    contentAlignment = Alignment.Center
                ) {
                    // 问↔停 字符切换
                    Crossfade(
                        targetState = isStreaming,
                        label = "sendGlyph"
                    ) { streaming ->
                        Text(
                            if (streaming) "停" else "问",
                            color = if (sendEnabled) Color.White else c.paperFaded,
                            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
