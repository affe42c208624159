/*
 * Renders the result cards of a divination by question: the hexagram figure with its reveal and
 * pulse animations, the judgment and reading texts, the six lines from the top line down,
 * line-progress analysis, advice and fortune tiles, and a cooldown notice. Card texts come from a
 * local classic-text table matched by hexagram number and fall back to the server's fields. Two
 * shared colour rules tie the cards together: fortuneColor colours any fortune text, and the
 * moving line is always drawn in cinnabar. Two callable action classes read and write screen-owned
 * MutableState: one opens the save-remark dialog, and the other packs the current hexagram and
 * progress into a chat session before navigating.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.ChatSessionStore
import com.evvorio.app.data.CompleteHexagramData
import com.evvorio.app.data.IChingChatContext
import com.evvorio.app.data.OverallAdviceItem
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.YaoAnalysis
import com.evvorio.app.data.YaoProgressData
import com.evvorio.app.data.YiguaCooldownManager
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.util.UUID

/** 爻名：阳为九、阴为六，初与上置前，其余置后（初九、六二……上六）。 */
internal fun yaoName(position: Int, isYang: Boolean): String {
    // Yang lines are numbered nine and yin lines six. Position must be 1 to 6, because 2 to 5
    // index this four-item list at position minus 2. For example, position 3 with yang gives index
    // 1, which yields "九三".
    val nine = if (isYang) "九" else "六"
    return when (position) {
        1 -> "初$nine"
        6 -> "上$nine"
        else -> nine + listOf("二", "三", "四", "五")[position - 2]
    }
}

/** 吉凶着色：含「凶」为朱、含「吉」为青、其余为旧纸色。 */
private fun fortuneColor(fortune: String, colors: InkWashColors): Color = when {
    // The ominous check comes first, so a text holding both characters, such as "吉凶未定", is
    // coloured cinnabar. Text with neither character falls to the weathered-paper colour.
    fortune.contains("凶") -> colors.cinnabar
    fortune.contains("吉") -> colors.success
    else -> colors.paperWeathered
}

/** 卦象：卦名与上下卦，六爻自初爻起逐一显出，动爻以朱色脉动。 */
@Composable
fun HexagramDisplay(hexagram: IChingHexagram, movingLine: Int?) {
    val colors = InkWashTheme.colors
    // The animation is keyed on the hexagram, so a new hexagram gets a fresh Animatable at 0. The
    // LaunchedEffect below then replays the 1200 ms reveal to 1.
    val revealProgress = remember(hexagram) { Animatable(0f) }
    LaunchedEffect(hexagram) { revealProgress.animateTo(1f, tween(1200)) }
    // The pulse runs between 0.45 and 1 and back, with 900 ms each way, for as long as this
    // composable stays on screen. It is handed to the drawer so the moving line can use it.
    val movingPulse = rememberInfiniteTransition(label = "movingYao").animateFloat(
        initialValue = 0.45f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "movingPulse"
    )
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = "第${hexagram.number}卦 · ${hexagram.name}",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = colors.bronze
        )
        Text(
            text = "上${hexagram.upperTrigram}下${hexagram.lowerTrigram}",
            style = MaterialTheme.typography.labelMedium,
            color = colors.paperWeathered
        )
        Spacer(modifier = Modifier.height(12.dp))
        // HexagramYaoDrawer returns a drawing function, which is called at once on this DrawScope
        // with the reveal progress, the moving line, the colours and the pulse.
        Canvas(modifier = Modifier.size(width = 180.dp, height = 150.dp)) {
            HexagramYaoDrawer(
                hexagram, revealProgress, movingLine, colors.cinnabar, colors.bronze, colors.elementWood, movingPulse
            )(this)
        }
    }
}

/** 画一爻：阳爻为一整条，阴爻中间断开；先填色再描边。 */
internal fun DrawScope.drawYaoLine(
    isYang: Boolean,
    startX: Float,
    endX: Float,
    centerY: Float,
    fillColor: Color,
    strokeColor: Color
) {
    // The height is split into six slots, one per line, and each bar takes 40% of its slot. For
    // example, a 150 px canvas gives 25 px slots and 10 px bars, centred on centerY.
    val thickness = size.height / 6f * 0.4f
    val top = centerY - thickness / 2f
    val width = endX - startX
    val segments = if (isYang) {
        listOf(startX to width)
    } else {
        // The break is a fifth of the line, leaving two blocks of 40% each.
        val block = width * 0.4f
        // For a 100 px line, the blocks span startX to startX+40 and endX-40 to endX, which leaves
        // a 20 px gap in the middle.
        listOf(startX to block, endX - block to block)
    }
    // Each segment is filled first and then outlined with a 1.5 px stroke, so the outline sits on
    // top of the fill.
    segments.forEach { (x, w) ->
        drawRect(color = fillColor, topLeft = Offset(x, top), size = Size(w, thickness))
        drawRect(color = strokeColor, topLeft = Offset(x, top), size = Size(w, thickness), style = Stroke(1.5f))
    }
}

/** 卦辞与象辞：取本地《易》文，无本地文时用服务端所给。 */
@Composable
fun HexagramJudgmentCardContent(inkColors: InkWashColors, hexagram: IChingHexagram) {
    // There is one lookup per composition. Each field below prefers the local entry and falls back
    // to the server hexagram when the entry, or that field, is null.
    val local = HexagramData.hexagrams.firstOrNull { it.number == hexagram.number }
    Text(
        text = local?.tuan ?: hexagram.tuan,
        style = MaterialTheme.typography.bodyLarge,
        color = inkColors.paperNew
    )
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = "象曰：${local?.xiang ?: hexagram.xiang}",
        style = MaterialTheme.typography.bodyMedium,
        color = inkColors.paperAged
    )
    // The judgment is shown only when it is non-blank. Its colour follows fortuneColor, so a
    // judgment with 凶 turns cinnabar.
    val judgment = local?.judgment ?: hexagram.judgment
    if (judgment.isNotBlank()) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = judgment,
            style = MaterialTheme.typography.labelLarge,
            color = fortuneColor(judgment, inkColors),
            fontWeight = FontWeight.Bold
        )
    }
}

/** 卦象解读：总论、综合判断与动爻爻辞。 */
@Composable
fun HexagramReadingCardContent(completeResult: CompleteHexagramData, inkColors: InkWashColors) {
    Text(text = completeResult.interpretation, style = MaterialTheme.typography.bodyMedium, color = inkColors.paperNew)
    if (completeResult.hexagram.judgment.isNotBlank()) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = completeResult.hexagram.judgment,
            style = MaterialTheme.typography.bodyMedium,
            color = inkColors.paperAged
        )
    }
    // The moving-line image text sits inside this block, so it appears only when the moving-line
    // text itself is non-null and non-blank.
    completeResult.movingYaoText?.takeIf { it.isNotBlank() }?.let { text ->
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = "动爻：$text", style = MaterialTheme.typography.bodyMedium, color = inkColors.cinnabar)
        completeResult.movingYaoXiang?.takeIf { it.isNotBlank() }?.let { xiang ->
            Text(text = "象曰：$xiang", style = MaterialTheme.typography.bodySmall, color = inkColors.paperWeathered)
        }
    }
}

/** 六爻详解：自上爻而下，爻名、爻辞与小象（取本地《易》文，无则用服务端所给）；动爻着朱。 */
@Composable
fun SixYaoDetailCardContent(hexagram: IChingHexagram, completeHexagramResult: MutableState<CompleteHexagramData?>) {
    val colors = InkWashTheme.colors
    // With no complete result yet, this is null and no line is highlighted.
    val moving = completeHexagramResult.value?.movingYaoPosition
    val local = HexagramData.hexagrams.firstOrNull { it.number == hexagram.number }
    // Sorting by descending position lists the top line first, matching how a hexagram reads from
    // the top down.
    hexagram.yao.sortedByDescending { it.position }.forEach { yao ->
        val localYao = local?.yao?.firstOrNull { it.position == yao.position }
        val text = localYao?.text ?: yao.text
        val xiang = localYao?.xiang ?: yao.xiang
        // The line is highlighted by matching its position to the moving position.
        val isMoving = yao.position == moving
        // A fixed 48 dp name column keeps each line's text aligned across rows.
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
            Text(
                text = yaoName(yao.position, yao.isYang),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = if (isMoving) colors.cinnabar else colors.bronze,
                modifier = Modifier.width(48.dp)
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(text = text, style = MaterialTheme.typography.bodyMedium, color = colors.paperNew)
                if (xiang.isNotBlank()) {
                    Text(text = "象曰：$xiang", style = MaterialTheme.typography.bodySmall, color = colors.paperWeathered)
                }
            }
        }
    }
}

/** 爻象发展：当下、过往、将来、变卦与各爻所处阶段。 */
@Composable
fun YaoProgressCardContent(yaoData: YaoProgressData, inkColors: InkWashColors, yaoAnalyses: List<YaoAnalysis>?) {
    // Each section collects only its non-null fields. A section with no fields left is dropped
    // whole, while blank strings still count and render.
    listOf(
        "当下" to listOfNotNull(yaoData.currentStatus, yaoData.currentFortune, yaoData.currentAdvice),
        "过往" to listOfNotNull(yaoData.pastSummary, yaoData.pastTrend),
        "将来" to listOfNotNull(yaoData.futureSummary, yaoData.futureTrend),
        "总势" to listOfNotNull(yaoData.overallProgression),
    ).filter { it.second.isNotEmpty() }.forEach { (label, lines) ->
        Text(text = label, style = MaterialTheme.typography.labelLarge, color = inkColors.bronze, fontWeight = FontWeight.Bold)
        lines.forEach { Text(text = it, style = MaterialTheme.typography.bodyMedium, color = inkColors.paperNew) }
        Spacer(modifier = Modifier.height(8.dp))
    }
    // The changed-hexagram line appears only when it has a name. Its judgment, if present, is
    // appended after a full-width space.
    yaoData.changedHexagram?.name?.let { name ->
        Text(
            text = "之卦：$name" + (yaoData.changedHexagram.judgment?.let { "　$it" } ?: ""),
            style = MaterialTheme.typography.bodyMedium,
            color = inkColors.info
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
    // A null analysis list renders no rows.
    yaoAnalyses.orEmpty().forEach { analysis ->
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
            Text(
                text = analysis.positionName.orEmpty(),
                style = MaterialTheme.typography.labelMedium,
                color = if (analysis.relationToMovingYao == "self") inkColors.cinnabar else inkColors.bronze,
                modifier = Modifier.width(48.dp)
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = listOfNotNull(analysis.stage, analysis.fortune).joinToString(" · "),
                    style = MaterialTheme.typography.labelMedium,
                    color = inkColors.paperAged
                )
                analysis.interpretation?.let {
                    Text(text = it, style = MaterialTheme.typography.bodySmall, color = inkColors.paperNew)
                }
            }
        }
    }
}

/** 爻象发展读取失败。 */
@Composable
fun YaoProgressErrorContent(yaoProgressError: MutableState<String?>) {
    // A null error shows as an empty line instead of being skipped.
    Text(
        text = yaoProgressError.value.orEmpty(),
        style = MaterialTheme.typography.bodyMedium,
        color = InkWashTheme.colors.cinnabar
    )
}

/** 爻象发展读取中。 */
@Composable
fun LoadingCardContent() {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        YaoLineLoader(size = YaoLoaderSize.SMALL)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "推演爻象流转…", style = MaterialTheme.typography.bodySmall, color = InkWashTheme.colors.paperAged)
    }
}

/** 深度分析的一条建议。 */
@Composable
fun YaoAdviceCard(item: OverallAdviceItem, color: Color, bold: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, color.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
            .padding(12.dp)
    ) {
        item.title?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.labelLarge,
                color = color,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal
            )
        }
        item.content?.let {
            Text(text = it, style = MaterialTheme.typography.bodySmall, color = InkWashTheme.colors.paperAged)
        }
    }
}

/** 冷却提示条。 */
@Composable
fun CooldownNoticeBar(cooldownState: YiguaCooldownManager.CooldownState) {
    val colors = InkWashTheme.colors
    // The cinnabar background is tinted to 8% alpha so the reason text stays readable over it. The
    // spacer after it separates the bar from whatever follows.
    Text(
        text = cooldownState.reason,
        style = MaterialTheme.typography.bodySmall,
        color = colors.cinnabar,
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.cinnabar.copy(alpha = 0.08f), RoundedCornerShape(2.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
    )
    Spacer(modifier = Modifier.height(8.dp))
}

/** 万事吉凶的一格。 */
@Composable
fun FortuneItem(category: String, fortune: String, interpretation: String, modifier: Modifier = Modifier) {
    val colors = InkWashTheme.colors
    Column(
        modifier = modifier
            .fillMaxHeight()
            .border(1.dp, colors.inkWash.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
            .padding(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = category, style = MaterialTheme.typography.labelLarge, color = colors.paperNew)
            Spacer(modifier = Modifier.width(6.dp))
            Text(text = fortune, style = MaterialTheme.typography.labelLarge, color = fortuneColor(fortune, colors))
        }
        Text(text = interpretation, style = MaterialTheme.typography.bodySmall, color = colors.paperAged)
    }
}

/** 所问之事对应的一类，置于万事吉凶之首。 */
@Composable
fun FortuneItemHero(category: String, fortune: String, interpretation: String, question: String) {
    val colors = InkWashTheme.colors
    // The colour is computed once and reused for the 50% border, the 6% background and the bold
    // fortune text.
    val accent = fortuneColor(fortune, colors)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(2.dp))
            .background(accent.copy(alpha = 0.06f), RoundedCornerShape(2.dp))
            .padding(14.dp)
    ) {
        Text(text = "问：$question", style = MaterialTheme.typography.bodySmall, color = colors.paperWeathered)
        Spacer(modifier = Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = category, style = MaterialTheme.typography.titleMedium, color = colors.paperNew)
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = fortune, style = MaterialTheme.typography.titleMedium, color = accent, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = interpretation, style = MaterialTheme.typography.bodyMedium, color = colors.paperAged)
    }
}

/** 封存：清去上次的错误，打开备注对话框。 */
internal class SaveRemarkAction(
    private val saveError: MutableState<String?>,
    private val showRemarkDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The previous error is cleared before the dialog is shown, so it opens without a stale
     * message. Implementing () -> Unit lets an instance be passed directly as a click handler.
     */
    override fun invoke() {
        writeSaveError(saveError, null)
        writeShowRemarkDialog(showRemarkDialog, true)
    }
}

/**
 * 追问深议：700ms 防抖；未登录先去登录；有卦象时把卦与爻象发展存为一次会话，再进入问答。
 */
internal class AskDeepAction(
    private val context: Context,
    private val onNavigateToLogin: () -> Unit,
    private val onNavigateToChat: (String) -> Unit,
    private val lastAskDeepTapMs: MutableState<Long>,
    private val currentHexagram: MutableState<IChingHexagram?>,
    private val completeHexagramResult: MutableState<CompleteHexagramData?>,
    private val yaoProgressData: MutableState<YaoProgressData?>,
    private val questionText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val now = System.currentTimeMillis()
        // A tap less than 700 ms after the last accepted tap is ignored. For example, taps at
        // 1000, 1500 and 1800 ms: the 1500 tap is dropped because 500 < 700, and 1800 is accepted
        // because it is 800 ms after 1000.
        if (now - lastAskDeepTapMs.value < 700L) return
        // The timestamp is recorded before the login check, so a tap that sends the user to log in
        // also starts the debounce window.
        lastAskDeepTapMs.value = now
        if (!TokenManager.isLoggedIn(context)) {
            onNavigateToLogin()
            return
        }
        // Without a current hexagram there is nothing to discuss, so the tap ends here silently
        // after being counted for the debounce.
        val hexagram = currentHexagram.value ?: return
        val complete = completeHexagramResult.value
        val progress = yaoProgressData.value
        val question = questionText.value
        // filterValues removes every null entry first. The unchecked cast to Map<String, Any>
        // relies on that, since fields such as movingYaoText are null until a complete result
        // exists. A blank question is sent as null.
        @Suppress("UNCHECKED_CAST")
        val ctx = IChingChatContext(
            question = question.takeIf { it.isNotBlank() },
            category = classifyQuestionToFortune(question),
            hexagram = mapOf(
                "number" to hexagram.number,
                "name" to hexagram.name,
                "upperTrigram" to hexagram.upperTrigram,
                "lowerTrigram" to hexagram.lowerTrigram,
                "judgment" to hexagram.judgment,
                "movingYaoPosition" to complete?.movingYaoPosition,
                "movingYaoText" to complete?.movingYaoText,
                "interpretation" to complete?.interpretation,
            ).filterValues { it != null } as Map<String, Any>,
            yaoProgress = progress?.let {
                // This map is built only when progress data exists. Otherwise yaoProgress stays
                // null.
                mapOf(
                    "currentStatus" to it.currentStatus,
                    "futureSummary" to it.futureSummary,
                    "overallProgression" to it.overallProgression,
                    "changedHexagram" to it.changedHexagram?.name,
                ).filterValues { v -> v != null } as Map<String, Any>
            },
        )
        // Each tap that gets this far creates a new random session id. The context is stored under
        // it before navigating, so the id passed to the chat route already has its context in the
        // store.
        val sessionId = UUID.randomUUID().toString()
        ChatSessionStore.put(sessionId, ctx)
        onNavigateToChat(sessionId)
    }
}
