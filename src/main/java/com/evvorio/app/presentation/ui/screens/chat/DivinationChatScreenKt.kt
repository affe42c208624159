/*
 * Shows the follow-up chat for one divination session and renders the model's markdown replies.
 * The screen gets a DivinationChatViewModel for sessionId and collects its messages, streaming,
 * retrying and suggestion flows. It lays these out as a top bar, a reconnect banner, a lazy list
 * and an input row. The list holds an intro row, one bubble per message and, once streaming stops,
 * a row of suggested questions. Several effects share the autoFollow and isAutoScrolling flags to
 * keep the list pinned to its end until the user scrolls away. Assistant text goes through
 * parseBlocks, then MdInline and parseInline for rendering, and through stripMarkdown when it is
 * copied.
 */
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
import com.evvorio.app.presentation.ui.theme.InkKaiFamily
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.draw.clip
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.text.ClickableText
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler

// 追问分享入口开关
private const val CHAT_SHARE_ENABLED = false

// 单条追问最大长度，超出的输入不被接受。输入到 INPUT_WARN_LEN 时展示字数计数。
private const val MAX_INPUT_LEN = 500
/**
 * The counter appears once the input reaches 400 characters and turns cinnabar at 500.
 * onValueChange rejects any edit that would exceed 500, so the count shown never goes past
 * "500/500".
 */
private const val INPUT_WARN_LEN = 400

// Markdown 语法匹配
private val MD_BULLET = Regex("^[+\\-*\u2022]\\s+")
/**
 * Group 1 is the digits. A "." or ")" must be followed by at least one space, but "、" needs none.
 * So "2、原因" gives number "2" and text "原因", while "3.14" is not a list item.
 */
private val MD_ORDERED = Regex("^(\\d+)(?:[.)]\\s+|\u3001\\s*)")
/**
 * The lazy group takes the shortest run, so "**a** and **b**" gives two separate matches. At least
 * one character must sit between the markers, so "****" does not match.
 */
private val MD_BOLD = Regex("\\*\\*(.+?)\\*\\*")
/**
 * Group 1 is the label and cannot contain "]". Group 2 is the target and cannot contain ")" or
 * whitespace, so a target with a space in it leaves the whole text unmatched.
 */
private val MD_LINK = Regex("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)")
/**
 * Matches only the leading run of one to six "#" and any spaces after it. The text that follows is
 * not captured.
 */
internal val MD_HEADING = Regex("^#{1,6}\\s*")
/**
 * "#{1,6}" is greedy and ".*" takes whatever is left. Seven hashes therefore give level 6 with
 * text "# x", which parseBlocks then caps at level 3. "#tag" with no space also counts as a
 * heading.
 */
private val MD_HEADING_FULL = Regex("^(#{1,6})\\s*(.*)$")
/**
 * The code span must stay on one line and cannot contain a backtick, so "``" with nothing between
 * does not match.
 */
private val MD_CODE_INLINE = Regex("`([^`\\n]+)`")
/**
 * The look-around forbids a "*" on either side, and the body cannot contain "*". Because of this,
 * "**a**" never matches here and only "*a*" with single stars is read as italic.
 */
private val MD_ITALIC = Regex("(?<!\\*)\\*([^*\\n]+?)\\*(?!\\*)")

/**
 * viewModel() returns the instance already stored under this owner when one exists. The factory
 * carrying sessionId only takes effect when that instance is first created.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DivinationChatScreen(
    sessionId: String,
    onNavigateBack: () -> Unit
) {
    val c = InkWashTheme.colors
    val context = LocalContext.current
    val application = context.applicationContext as Application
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
    // True only when some assistant message has finished streaming, is not an error and has
    // non-blank text. An empty list or a reply still in progress gives false.
    val hasAnswer = messages.any {
        it.role == "assistant" && !it.isError && !it.streaming && it.content.isNotBlank()
    }

    // 判底：最后一条 item 底部距视口底 ≤ 8px 即算到底；没有可见 item 时也算到底。
    val atBottomNow by remember {
        // derivedStateOf recomputes only when the layout info it reads changes, so scrolling does
        // not recompose the whole screen. An empty viewport counts as being at the bottom.
        derivedStateOf {
            val info = listState.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull()
            if (last == null) true
            else run {
                // The last visible row must be the list's final item, not just the last row in
                // view, and its bottom may overrun the viewport by up to 8px. Example: viewport
                // end 1000 with the final item at offset 900 and size 105 gives 1005 ≤ 1008, which
                // counts as at bottom.
                val lastFullyVisible = last.index >= info.totalItemsCount - 1 &&
                    last.offset + last.size <= info.viewportEndOffset + 8
                lastFullyVisible
            }
        }
    }
    // 是否已离开顶部——驱动顶部分隔线。
    val isScrolled by remember {
        // Feeds the top divider fade. Any offset in the first row already counts as scrolled.
        derivedStateOf { listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0 }
    }

    // 跟底状态：新消息时强制恢复；用户滚动结束后按是否在底部决定。
    var autoFollow by remember { mutableStateOf(true) }
    // 程序滚动期间为 true，避免把程序滚动当成用户滚动。
    var isAutoScrolling by remember { mutableStateOf(false) }

    // Each time a scroll comes to rest, autoFollow takes its value from atBottomNow. Dragging up
    // and stopping clears it, which shows the back-to-bottom button, and stopping back at the end
    // sets it again. Programmatic scrolls set isAutoScrolling for their whole run so that this
    // collector skips them.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .collect { scrolling ->
                if (!scrolling && !isAutoScrolling) autoFollow = atBottomNow
            }
    }

    // 消息条数变化：恢复跟底并平滑滚到最后一条。
    LaunchedEffect(messages.size) {
        // Restarts whenever the message count changes. Any new message, including the user's own
        // send, forces follow mode back on.
        if (messages.isEmpty()) return@LaunchedEffect
        autoFollow = true
        isAutoScrolling = true
        try {
            // Index 0 is the intro row, so messages occupy indices 1..n and index messages.size is
            // the last message. Example: with 3 messages, index 3. The Int.MAX_VALUE offset
            // scrolls as far past that item's top as the list allows, which brings its bottom into
            // view.
            listState.animateScrollToItem(messages.size, Int.MAX_VALUE)
        } finally {
            isAutoScrolling = false
        }
    }

    // 流式内容增长：仍在跟底时直接滚到底。
    LaunchedEffect(messages.lastOrNull()?.content?.length) {
        // Keyed on the last message's text length, so each streamed chunk restarts this effect and
        // cancels the previous scroll. It does nothing once the user has left the bottom.
        if (messages.isEmpty() || !autoFollow) return@LaunchedEffect
        isAutoScrolling = true
        try {
            // Uses an instant scrollToItem because chunks arrive too often for a smooth scroll to
            // keep up with them.
            listState.scrollToItem(messages.size, Int.MAX_VALUE)
        } finally {
            isAutoScrolling = false
        }
    }

    // 流式结束且出现快捷问题时，若仍跟底则追到快捷问题一行。
    LaunchedEffect(isStreaming, suggestions) {
        // Runs only after streaming stops with suggestions present and follow mode still on. The
        // suggestions row is the item after the last message.
        if (isStreaming || suggestions.isEmpty() || messages.isEmpty() || !autoFollow) return@LaunchedEffect
        isAutoScrolling = true
        try {
            // With 3 messages the items are intro 0, messages 1 to 3 and suggestions 4, so
            // messages.size + 1 = 4.
            listState.animateScrollToItem(messages.size + 1, Int.MAX_VALUE)
        } finally {
            isAutoScrolling = false
        }
    }

    // 键盘弹出：稍等 IME 动画后，若仍跟底则把列表滚回底部。
    val imeVisible = WindowInsets.isImeVisible
    LaunchedEffect(imeVisible) {
        if (!imeVisible || messages.isEmpty() || !autoFollow) return@LaunchedEffect
        // Waits 150ms so the IME padding can grow before the scroll target is measured. The effect
        // is relaunched if the keyboard hides again during the wait.
        delay(150L)
        isAutoScrolling = true
        try {
            // Reads the final index from the layout instead of messages.size, because the last row
            // may be either a message or the suggestions.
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
            // A 44dp square gives a touch target larger than the icon, and the click label is
            // announced to accessibility services.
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
            // Matches the 44dp back button on the other side, so the top bar keeps the same inset
            // on both ends.
            Spacer(modifier = Modifier.width(44.dp))
        }

        // 顶部分隔线：列表离开顶部时 200ms 淡入，未滚动时 alpha=0。
        val dividerAlpha by animateFloatAsState(
            targetValue = if (isScrolled) 0.5f else 0f,
            animationSpec = tween(200),
            label = "topDivider"
        )
        // The 0.5dp height is always reserved and only its alpha animates, so showing the divider
        // never shifts the list below it.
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
            // Shown while the view model reports retrying, with a small yao-line loader next to
            // the notice text.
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
            // Drawn before the LazyColumn inside the same Box, so the list sits on top of the
            // watermark. The watermark only shows when there are no messages and the session
            // context is still present.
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
            // Item order is fixed: intro, then messages, then optional suggestions. The scroll
            // effects above rely on this order for their index arithmetic. Message ids must be
            // unique and must not equal "intro" or "suggestions", or the lazy list rejects the
            // duplicate keys.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item(key = "intro") {
                    ChatIntro(contextMissing = contextMissing, domain = domain, vm = vm)
                }

                // Only the final bubble receives canRetry, so an error bubble further up never
                // shows the retry action.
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
                        // Sends the chip's text and clears the input box, which throws away any
                        // draft the user had typed there.
                        SuggestionChips(chips = suggestions, onAsk = {
                            vm.send(it)
                            input = ""
                        })
                    }
                }
            }

            // 回到底部按钮：退出跟底时显示；流式中边框呼吸。
            androidx.compose.animation.AnimatedVisibility(
                visible = !autoFollow,
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 12.dp),
                enter = fadeIn() + scaleIn(initialScale = 0.8f),
                exit = fadeOut() + scaleOut(targetScale = 0.8f)
            ) {
                // The transition runs while the button is visible, moving the border alpha from
                // 0.35 to 0.9 and back every 900ms. It is only applied while streaming; otherwise
                // the border uses a fixed 0.5 alpha.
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
                            // animateScrollToItem suspends, so the click starts it in the screen's
                            // remembered scope. autoFollow is set first so the button starts
                            // hiding at once.
                            scope.launch {
                                autoFollow = true
                                isAutoScrolling = true
                                try {
                                    val last = listState.layoutInfo.totalItemsCount - 1
                                    // The target comes from the layout count, so the scroll lands
                                    // on the suggestions row when it is present. An empty list
                                    // skips the scroll.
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
                // Reads as "412/500", for example. The colour switches to cinnabar only when the
                // length equals the 500 limit.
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
                // The Box stacks the hint under the text field, so the hint acts as a placeholder
                // only while input is empty. It grows from 44dp up to 120dp with the text field.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 44.dp, max = 120.dp)
                        .background(c.inkLight, RoundedCornerShape(4.dp))
                        .border(1.dp, c.inkWash.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    if (input.isEmpty()) {
                        // An expired context takes priority over the domain, because the field is
                        // disabled in that case.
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
                    // An edit that would go over the limit is dropped entirely, not cut short.
                    // Pasting 120 characters into a 450-character input leaves the input
                    // unchanged.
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
                                    // The IME send path uses the same guards as the button, except
                                    // that it never acts as stop while streaming.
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
                // While streaming, the button is enabled even when the input is empty, because a
                // tap there means stop.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(animBg, RoundedCornerShape(4.dp))
                        .then(Modifier.clickable(
                            enabled = sendEnabled,
                            role = Role.Button,
                            onClickLabel = if (isStreaming) "停止生成" else "发送"
                        ) {
                            // Stop takes priority over send. The blank check repeats the enabled
                            // condition because the lambda reads the current input when it is
                            // tapped.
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

/**
 * Shown as the list's first row in place of the intro card when the session's context is gone.
 */
@Composable
internal fun ChatExpiredNotice() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                width = 0.5.dp,
                color = InkWashTheme.colors.cinnabar.copy(alpha = 0.5f),
                shape = RoundedCornerShape(2.dp),
            )
            .background(
                color = InkWashTheme.colors.cinnabar.copy(alpha = 0.06f),
                shape = RoundedCornerShape(2.dp),
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        Text(
            text = "会话已过期",
            color = InkWashTheme.colors.cinnabar,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium.copy(fontFamily = InkKaiFamily),
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "应用在后台被系统回收，此次追问的上下文已丢失。请返回结果页重新发起「追问」。",
            color = InkWashTheme.colors.paperWeathered,
            lineHeight = 20.sp,
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = InkKaiFamily),
        )
    }
}

/**
 * The title gets "·category" when category is non-null. "事业" gives "已带入本卦卦象·事业", null gives no
 * suffix, and an empty string leaves a bare trailing "·".
 */
@Composable
internal fun ChatIntroCard(domain: ChatDomain, category: String?) {
    val colors = InkWashTheme.colors
    // A when expression with no else must be exhaustive, so these two branches cover every
    // ChatDomain value. A new value would have to be added here and in body.
    val title = when (domain) {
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

/*
 * Part of the divination chat screen: the list of suggested prompts. It lays out
 * each prompt as a tappable ink-wash box and reports the chosen text through onPick.
 */
@Composable
internal fun SuggestedPrompts(
    prompts: List<String>,
    onPick: (String) -> Unit,
) {
    val colors = InkWashTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "试试这样问",
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
            color = colors.paperAged,
        )
        // clickable is applied before padding, so the padded area around each prompt is also
        // tappable, and the prompt text doubles as the click label.
        prompts.forEach { prompt ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        0.5.dp,
                        colors.inkWash.copy(alpha = 0.5f),
                        RoundedCornerShape(2.dp),
                    )
                    .background(colors.inkMedium, RoundedCornerShape(2.dp))
                    .clickable(onClickLabel = prompt, role = Role.Button) {
                        onPick(prompt)
                    }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = prompt,
                    style = MaterialTheme.typography.bodySmall
                        .copy(fontFamily = inkKaiFamily),
                    color = colors.paperAged,
                )
            }
        }
    }
}

/**
 * Styles a message by role and error state, renders assistant text as markdown, and adds retry or
 * copy actions below the bubble.
 */
@Composable
internal fun ChatBubble(
    message: ChatMessage,
    canRetry: Boolean,
    onRetry: () -> Unit,
    onCopy: (String) -> Unit,
    onLinkClick: (String) -> Unit
) {
    val colors = InkWashTheme.colors
    val isUser = message.role == "user"

    // Bubble entry animation (soft ink "blooming": fade + rise from below).
    // The user bubble slides in from the right instead.
    var entered by remember { mutableStateOf(false) }
    // Runs once after the first composition and flips entered, so the entry animation plays from 0
    // to 1. A lazy row scrolled off and back is composed fresh, so its animation plays again.
    LaunchedEffect(Unit) { entered = true }
    val enterProgress by animateFloatAsState(
        targetValue = if (entered) 1f else 0f,
        // soft ease-out cubic-like: start fast, settle softly without a hard snap
        animationSpec = tween(320, easing = FastOutSlowInEasing),
        label = "bubbleEnter"
    )

    // The fade and slide live in graphicsLayer, which changes only drawing. Layout and the list's
    // scroll measurements see the bubble at its final position throughout.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer {
                alpha = enterProgress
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
        // The bubble column takes 82% of the row's width, and the row's arrangement pushes it to
        // the end for the user and to the start for the assistant.
        Column(
            modifier = Modifier.fillMaxWidth(0.82f),
            horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
        ) {
            // Checks run in order, so a user message is never styled as an error.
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
            // The sharp 2dp corner sits on the speaker's side: top-end for the user, top-start for
            // the assistant.
            val bubbleShape = if (isUser) {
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
                        // Shown only while an assistant message is streaming with blank content.
                        // The first chunk replaces it with markdown.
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
                        // The effect sits inside the streaming branch, so the loop is cancelled
                        // when streaming ends and the branch leaves composition. A new streaming
                        // message starts with the cursor on.
                        LaunchedEffect(Unit) {
                            while (true) {
                                delay(530L)
                                cursorOn = !cursorOn
                            }
                        }
                        // The alternating colour reaches MarkdownText and then parseInline, which
                        // gives it only to the trailing "▍" glyph.
                        colors.cinnabar.copy(alpha = if (cursorOn) 1f else 0.15f)
                    } else Color.Unspecified
                    // While streaming, the same flag adds the cursor and removes an unmatched "**"
                    // so half-received bold text does not show its markers.
                    MarkdownText(
                        markdown = message.content,
                        showCursor = message.streaming,
                        color = colors.paperNew,
                        cursorColor = cursorColor,
                        onLinkClick = onLinkClick
                    )
                } else {
                    // User bubble & error bubble: plain text, no Markdown/link.
                    // Streaming messages get a trailing cursor character.
                    val display = message.content + if (message.streaming) "▍" else ""
                    // User and error text is shown exactly as stored, so markdown symbols and
                    // links appear literally.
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
                // An error bubble that is not last shows no action at all, because the copy branch
                // below also requires a non-error, finished assistant message.
                Spacer(modifier = Modifier.height(4.dp))
                ChatActionText(text = "重试", onClick = onRetry)
            } else if (!isUser && !message.streaming && message.content.isNotBlank()) {
                // Copy action below a finished assistant bubble: copies this message's raw text.
                Spacer(modifier = Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Passes the raw markdown; the copy callback strips it before writing to the
                    // clipboard.
                    ChatActionText(text = "复制", onClick = { onCopy(message.content) })
                }
            }
        }
    }
}

/**
 * clickable is applied before padding, so the small padding also responds to taps.
 */
@Composable
private fun ChatActionText(text: String, onClick: () -> Unit) {
    val colors = InkWashTheme.colors
    Text(
        text = text,
        color = colors.cinnabar,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
        modifier =
            Modifier
                .clickable(onClickLabel = text, role = Role.Button, onClick = onClick)
                .padding(horizontal = 4.dp, vertical = 2.dp),
    )
}


/**
 * Expects an already trimmed line of at least three identical "-", "*" or "_". "---" and "*****"
 * pass, while "--" and "- - -" do not.
 */
private fun isHorizontalRule(t: String): Boolean {
    if (t.length < 3) return false
    return t.all { it == '-' } || t.all { it == '*' } || t.all { it == '_' }
}

/**
 * Parses a subset of markdown into blocks.
 *
 * Supported: fenced ``` code blocks (``` ... ```), ATX headings (# to ######, levels capped at 3),
 * blockquotes (> ...), bullet lists (- / * / + / •), ordered lists (1. / 1) or 1、), horizontal
 * rules (--- / *** / ___), and plain paragraphs.
 */
private fun parseBlocks(markdown: String): List<MdBlock> {
    // Works one line at a time. Each branch either consumes one line or, for fences and quotes,
    // several, and the first matching branch wins. That order decides ambiguous lines such as
    // "***".
    val blocks = mutableListOf<MdBlock>()
    // Only "\n" splits lines. A trailing "\r" is removed by trimEnd for most blocks but stays in
    // code block lines, which are copied raw.
    val lines = markdown.split("\n")
    var i = 0
    while (i < lines.size) {
        val raw = lines[i]
        val trimmed = raw.trimEnd()
        val st = trimmed.trimStart()

        // Fenced code block
        if (st.startsWith("```")) {
            // Code lines keep their indentation and are joined with "\n". An opening fence's info
            // string such as a language name is dropped together with the fence line.
            val buf = StringBuilder()
            i++ // skip opening fence
            while (i < lines.size && !lines[i].trimStart().startsWith("```")) {
                if (buf.isNotEmpty()) buf.append("\n")
                buf.append(lines[i])
                i++
            }
            if (i < lines.size) i++ // skip closing fence
            blocks.add(MdBlock.Code(buf.toString()))
            continue
        }

        // Horizontal rule
        if (isHorizontalRule(st)) {
            // Checked before the bullet rule, so "***" and "---" become rules instead of list
            // items.
            blocks.add(MdBlock.Rule)
            i++
            continue
        }

        // Blockquote — consecutive quoted lines collapse into one block
        if (st.startsWith(">")) {
            val buf = StringBuilder()
            // The quote continues only while each next line starts with ">" after leading spaces.
            // A blank line ends it, and "> a" followed by ">b" becomes one quote reading "a\nb".
            while (i < lines.size && lines[i].trimStart().startsWith(">")) {
                val line = lines[i].trimStart().removePrefix(">").trimStart()
                if (buf.isNotEmpty()) buf.append("\n")
                buf.append(line)
                i++
            }
            blocks.add(MdBlock.Quote(buf.toString()))
            continue
        }

        // ATX heading — group 2 of MD_HEADING_FULL is the text; group 1's length (1..6) is the level
        if (st.startsWith("#")) {
            // A line of only hashes such as "##" has blank text and is dropped without producing a
            // block.
            val m = MD_HEADING_FULL.find(st)
            val text = m?.groupValues?.get(2)?.trim().orEmpty()
            if (text.isNotBlank()) {
                // m is non-null here because a null match yields empty text and fails the check
                // above. Example: "#### 用神" becomes level 3.
                val level = m!!.groupValues[1].length.coerceAtMost(3)
                blocks.add(MdBlock.Heading(level, text))
            }
            i++
            continue
        }

        // Bullet list item
        if (MD_BULLET.containsMatchIn(st)) {
            // The marker needs whitespace after it, so "**bold** text" and "-5" fall through to
            // later checks.
            blocks.add(MdBlock.Bullet(st.replaceFirst(MD_BULLET, "")))
            i++
            continue
        }

        // Ordered list item
        if (MD_ORDERED.containsMatchIn(st)) {
            // The number is kept as text and later shown with "." whatever the source delimiter,
            // so "1)" and "1、" both show as "1.".
            val num = MD_ORDERED.find(st)?.groupValues?.get(1).orEmpty()
            blocks.add(MdBlock.Ordered(num, st.replaceFirst(MD_ORDERED, "")))
            i++
            continue
        }

        // Plain paragraph (blank lines are skipped)
        if (trimmed.isNotBlank()) {
            // Only trailing whitespace is removed, and each non-blank line becomes its own
            // paragraph. Consecutive lines are never merged, and blank lines produce nothing.
            blocks.add(MdBlock.Paragraph(trimmed))
        }
        i++
    }
    return blocks
}

/** markdown 预处理：按需去掉未闭合的 `**`，并把流式占位光标拼到文末。 */
private fun markdownTextPrep(hideDangling: Boolean, text: String, showCursor: Boolean): String {
    // Removing the unmatched marker comes before appending the cursor, so the "▍" is never
    // mistaken for part of the bold text.
    val body = if (hideDangling) hideDanglingBold(text) else text
    return body + if (showCursor) "▍" else ""
}

/**
 * 渲染一组「行内」markdown 片段：
 *  - `[label](url)` → 链接色 + 下划线，点击 → [onLinkClick]；点击回调按 (annotated, onLinkClick) 记忆。
 *  - `**bold**` → 加粗；`` `code` `` → 等宽；`*italic*` → 斜体。
 *
 * [cursorColor] 非 Unspecified 且 [text] 以 U+258D 结尾时，把游标单独上该颜色；默认 Unspecified 不单独着色。
 *
 * [fontWeight] 显式指定正文粗度；为 null 时沿用 [baseStyle] 的粗度。
 */
@Composable
private fun MdInline(
    text: String,
    baseStyle: TextStyle,
    color: Color,
    linkColor: Color,
    cursorColor: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    onLinkClick: (String) -> Unit,
) {
    // Parsed on every composition. The link annotations on this AnnotatedString are what the click
    // handler below looks up.
    val annotated = parseInline(text, linkColor, cursorColor)
    // An explicit weight such as Bold for headings overrides the base style, and null keeps the
    // base style's weight.
    val style = baseStyle.copy(color = color, fontWeight = fontWeight ?: baseStyle.fontWeight)
    // 注解只挂在链接 span 上；有注解处当作链接命中，否则忽略。
    val onClick: (Int) -> Unit = remember(annotated, onLinkClick) {
        { offset ->
            annotated.getStringAnnotations("URL", offset, offset)
                .firstOrNull()?.let { onLinkClick(it.item) }
        }
    }
    // ClickableText reports the character offset of the tap. Only offsets inside a link span carry
    // a URL annotation.
    ClickableText(
        text = annotated,
        style = style,
        onClick = onClick,
    )
}

/**
 * 行内解析要求 `**` 配对，否则孤立的 `**` 会作为字面量显示出来。
 * 不配对时只删「最后一个」`**`（无闭合）——保留已闭合的 bold，避免误剥整段所有粗体。
 */
private fun hideDanglingBold(text: String): String {
    // Splitting on "**" gives one more piece than there are markers. "a **b** c **d" splits into 4
    // pieces, so there are 3 markers and the count is odd.
    val markers = text.split("**").size - 1
    if (markers % 2 == 0) return text
    val last = text.lastIndexOf("**")
    // 上面已证奇数个 ⇒ 至少一处，last>=0；防御式判断让 null 安全收敛
    return if (last < 0) text else text.substring(0, last) + text.substring(last + 2)
}

/**
 * 解析行内 markdown（[label](url) / **bold** / `code` / *italic*）。
 * cursorColor 非 Unspecified 且流式占位游标 ▍ 位于文末时，该字符用独立的 cursorColor 着色。
 */
private fun parseInline(
    text: String,
    linkColor: Color,
    cursorColor: Color = Color.Unspecified,
): AnnotatedString = buildAnnotatedString {
    // The cursor is split off and coloured only when a colour was given and the text ends with
    // "▍". Otherwise any "▍" stays in the body as ordinary text.
    val showCursor = cursorColor != Color.Unspecified && text.endsWith("▍")
    val body = if (showCursor) text.dropLast(1) else text
    var cursor = 0
    while (cursor < body.length) {
        val link = MD_LINK.find(body, cursor)
        val bold = MD_BOLD.find(body, cursor)
        val code = MD_CODE_INLINE.find(body, cursor)
        // Each pass searches from cursor for all four kinds and takes the match that starts
        // earliest. On a tie, minByOrNull keeps the first in list order, so links beat bold, which
        // beats code, which beats italic.
        val match = listOfNotNull(
            link,
            bold,
            code,
            MD_ITALIC.find(body, cursor),
        ).minByOrNull { it.range.first }
        // With no match left, the remaining text is appended unstyled and the loop ends.
        if (match == null) {
            append(body.substring(cursor))
            break
        }
        // Plain text between the previous match and this one is copied over unchanged.
        if (match.range.first > cursor) append(body.substring(cursor, match.range.first))
        when {
            match === link -> {
                // The URL annotation covers exactly the label's characters. pop() closes it so
                // later text is not clickable. A label is appended as-is, so "[**a**](u)" shows
                // literal stars.
                pushStringAnnotation(tag = "URL", annotation = match.groupValues[2])
                withStyle(
                    SpanStyle(
                        color = linkColor,
                        textDecoration = TextDecoration.Underline,
                    ),
                ) { append(match.groupValues[1]) }
                pop()
            }
            match === bold ->
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(match.groupValues[1]) }
            match === code ->
                withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { append(match.groupValues[1]) }
            else ->
                withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(match.groupValues[1]) }
        }
        // Parsing continues after the whole match, so syntax nested inside a matched span is never
        // parsed again.
        cursor = match.range.last + 1
    }
    if (showCursor) {
        // The cursor goes last in its own colour span, after all inline styling.
        withStyle(SpanStyle(color = cursorColor)) { append("▍") }
    }
}

/**
 * 把模型 markdown 剥成纯文本：去 fenced 代码标记、行内代码反引号、
 * **bold** / *italic* 标记、[label](url) → label、横线分隔。保留真换行。
 */
fun stripMarkdown(md: String): String {
    // Used for the clipboard text. Heading "#" marks, quote ">" marks and list markers are not
    // removed.
    var s = md
    // Fence markers lose any language word that follows them, and then every remaining backtick is
    // removed, including stray single ones.
    s = s.replace(Regex("```[a-zA-Z]*"), "").replace("`", "")
    // Bold is replaced before italic. MD_ITALIC would not match "**a**" anyway, because of its
    // look-around.
    s = MD_BOLD.replace(s) { it.groupValues[1] }
    s = MD_ITALIC.replace(s) { it.groupValues[1] }
    s = MD_LINK.replace(s) { it.groupValues[1] }
    // In multiline mode, each line made only of three or more "-", "*" or "_" becomes empty but
    // still counts as a line.
    s = s.replace(Regex("""(?m)^\s*([-*_]){3,}\s*$"""), "")
    // Every line is trimmed, so code indentation is lost, and leading and trailing blank lines are
    // dropped from the result.
    return s.lines().joinToString("\n") { it.trim() }.trim()
}

// Renders a markdown string as a column of styled blocks; when showCursor is set,
// the caret is placed on the last text-bearing block.
@Composable
private fun MarkdownText(
    markdown: String,
    showCursor: Boolean,
    color: androidx.compose.ui.graphics.Color,
    cursorColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
    onLinkClick: (String) -> Unit
) {
    // Lays out parsed blocks in a column spaced 6dp apart, and sends each text-bearing block
    // through MdInline with its own style.
    val c = com.evvorio.app.presentation.ui.theme.InkWashTheme.colors
    // Parsing is remembered by content. While streaming, every chunk changes the content, so the
    // text is parsed again for each chunk.
    val blocks = androidx.compose.runtime.remember(markdown) { parseBlocks(markdown) }
    // Cursor sits on the last text-bearing block (trailing code blocks and rules are skipped).
    val lastText = blocks.indexOfLast {
        it is MdBlock.Heading || it is MdBlock.Paragraph || it is MdBlock.Bullet ||
                it is MdBlock.Ordered || it is MdBlock.Quote
    }
    androidx.compose.foundation.layout.Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)) {
        blocks.forEachIndexed { index, block ->
            val withCursor = showCursor && index == lastText
            when (block) {
                is MdBlock.Heading -> {
                    // Levels 1 and 2 share titleMedium and only level 3 uses titleSmall. Every
                    // heading is bold through the fontWeight argument.
                    val style = when (block.level) {
                        1 -> MaterialTheme.typography.titleMedium
                        2 -> MaterialTheme.typography.titleMedium
                        else -> MaterialTheme.typography.titleSmall
                    }.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 26.sp)
                    // The first argument is showCursor, so every block drops an unmatched "**"
                    // while streaming. Only the block with withCursor gets the "▍" appended. After
                    // streaming, unmatched markers appear literally.
                    MdInline(markdownPrep(showCursor, block.text, withCursor), style, c.paperNew, c.cinnabar, cursorColor, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, onLinkClick = onLinkClick)
                }
                is MdBlock.Bullet -> androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.Top) {
                    // The bronze dot is a separate Text, so a wrapped item's text stays aligned
                    // after the marker.
                    Text("·  ", color = c.bronze, lineHeight = 24.sp, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily))
                    MdInline(markdownPrep(showCursor, block.text, withCursor), MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 24.sp), color, c.cinnabar, cursorColor, onLinkClick = onLinkClick)
                }
                is MdBlock.Ordered -> androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.Top) {
                    // Shows the parsed number, not a running count, so "3." stays "3." even when
                    // it is the first item.
                    Text("${block.num}.  ", color = c.bronze, lineHeight = 24.sp, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily))
                    MdInline(markdownPrep(showCursor, block.text, withCursor), MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 24.sp), color, c.cinnabar, cursorColor, onLinkClick = onLinkClick)
                }
                is MdBlock.Quote -> androidx.compose.foundation.layout.Row(modifier = Modifier.height(IntrinsicSize.Min)) {
                    // The bar can fill the height because the Row is sized to IntrinsicSize.Min,
                    // which makes it as tall as the quote text.
                    Box(modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight()
                        .background(c.bronze.copy(alpha = 0.6f), RoundedCornerShape(1.dp)))
                    Spacer(Modifier.width(10.dp))
                    MdInline(markdownPrep(showCursor, block.text, withCursor), MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 22.sp), c.paperAged, c.cinnabar, cursorColor, onLinkClick = onLinkClick)
                }
                is MdBlock.Code -> Box(modifier = Modifier
                    .fillMaxWidth()
                    .background(c.inkHeavy.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                    .border(0.5.dp, c.inkWash.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart) {
                    // Code is shown verbatim without inline parsing, and it never carries the
                    // cursor.
                    Text(block.code, color = c.paperAged, style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace, lineHeight = 20.sp))
                }
                // A rule is a 0.5dp line with 2dp of space above and below.
                MdBlock.Rule -> Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
                    .height(0.5.dp)
                    .background(c.inkWash.copy(alpha = 0.5f)))
                is MdBlock.Paragraph -> MdInline(markdownPrep(showCursor, block.text, withCursor), MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 24.sp), color, c.cinnabar, cursorColor, onLinkClick = onLinkClick)
                else -> Unit
            }
        }
    }
}

/** The list's first row: the intro card, or the expiry notice when the session's context is gone. */
@Composable
private fun LazyItemScope.ChatIntro(contextMissing: Boolean, domain: ChatDomain, vm: DivinationChatViewModel) =
    with(ChatIntroItem(contextMissing, domain, vm)) { invoke() }

/** One message row: retry is offered on the last bubble only, as [DivinationChatViewModel.retry] allows. */
@Composable
private fun LazyItemScope.ChatMessageItem(
    message: ChatMessage,
    isLast: Boolean,
    vm: DivinationChatViewModel,
    clipboard: ClipboardManager,
    context: Context,
    uriHandler: UriHandler,
) = ChatBubble(
    message = message,
    canRetry = isLast,
    onRetry = RetryAction(vm),
    onCopy = CopyAction(clipboard, context),
    onLinkClick = OpenUriAction(this, uriHandler),
)

/** The suggested follow-up questions under the last reply. */
@Composable
private fun SuggestionChips(chips: List<String>, onAsk: (String) -> Unit) = SuggestedPrompts(chips, onAsk)

/** Copies a reply as plain text (markdown stripped) and confirms with a toast. */
internal fun copyToClipboard(clipboard: ClipboardManager, context: Context, text: String) {
    // Stripping before copying keeps "**", backticks and link syntax out of the clipboard.
    // "[卦辞](u)" is copied as "卦辞".
    clipboard.setText(AnnotatedString(stripMarkdown(text)))
    // The toast appears after every copy, even when the stripped text is empty.
    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
}

/** [markdownTextPrep] under the name MarkdownText calls it by. */
private fun markdownPrep(hideDangling: Boolean, text: String, showCursor: Boolean) =
    markdownTextPrep(hideDangling, text, showCursor)
