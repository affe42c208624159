/*
 * Runs a question-driven casting ritual on one Compose screen. All state lives in remembered
 * MutableState values that are handed by reference to helper callables such as LaunchRitualFetch,
 * AdvanceRitualPhase and LaunchCombine, which read and write that state. The integer ritualPhase
 * decides what renders: the entrance at 0, the three stalk casts at 1–3, the combine step at 4,
 * and at 5 the result with a floating section rail. A cooldown check keyed on the question text
 * gates the start button, and the check is repeated every second while it refuses. The rest of the
 * file holds the trigram line table, keyword classification of the question, suspend wrappers for
 * the hexagram, line-progression and timing requests, and runQuery, which launches the timing
 * query and writes its loading, error and data state.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.BestTimingData
import com.evvorio.app.data.CompleteHexagramData
import com.evvorio.app.data.MovingYaoData
import com.evvorio.app.data.TrigramData
import com.evvorio.app.data.YaoProgressData
import com.evvorio.app.data.YiguaCooldownManager
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkButtonWide
import com.evvorio.app.presentation.ui.components.InkSectionRail
import com.evvorio.app.presentation.ui.components.QianReveal
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Result sections the rail jumps between, in screen order, with their rail labels. */
private val RESULT_SECTION_KEYS = listOf("gua", "jiedu", "liuyao", "fazhan", "zeji")
/**
 * Must stay index-aligned with RESULT_SECTION_KEYS: the rail maps index i to key i both when
 * highlighting and when jumping.
 */
private val RESULT_SECTION_LABELS = listOf("卦象", "解读", "六爻", "发展", "择吉")

/**
 * 易断抽签：问一件事，以蓍草三变得上卦、下卦与动爻，合成本卦后展示解读、六爻、爻象发展与择吉。
 *
 * ritualPhase：0 入口；1 求上卦；2 求下卦；3 求动爻；4 合卦；5 结果。
 */
@Composable
fun QuestionFortuneScreen(
    onNavigateBack: () -> Unit,
    onNavigateToLogin: () -> Unit = {},
    onNavigateToChat: (String) -> Unit = {},
    reselectSignal: Int = 0
) {
    val colors = InkWashTheme.colors
    val context = LocalContext.current
    // This single scroll state is shared by the tab-reselect effect, the reset action, the
    // rail-visibility flow and the rail's highlight and jumps.
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()

    // A repeated tap on the tab scrolls back to the top; the first composition (0) does not.
    LaunchedEffect(reselectSignal) {
        if (reselectSignal > 0) scrollState.animateScrollTo(0)
    }

    // These are plain remember, not rememberSaveable, so everything the ritual has gathered is
    // lost if the composition is recreated.
    val questionText = remember { mutableStateOf("") }
    val hasAsked = remember { mutableStateOf(false) }
    val ritualPhase = remember { mutableIntStateOf(0) }
    val showRitualDialog = remember { mutableStateOf(false) }
    val isApiLoading = remember { mutableStateOf(false) }
    val apiError = remember { mutableStateOf<String?>(null) }
    val upperTrigramResult = remember { mutableStateOf<TrigramData?>(null) }
    val lowerTrigramResult = remember { mutableStateOf<TrigramData?>(null) }
    val movingYaoResult = remember { mutableStateOf<MovingYaoData?>(null) }
    val qianReveal = remember { mutableStateOf<QianReveal?>(null) }
    val completeHexagramResult = remember { mutableStateOf<CompleteHexagramData?>(null) }
    val currentHexagram = remember { mutableStateOf<IChingHexagram?>(null) }
    val cooldownTick = remember { mutableIntStateOf(0) }
    val yaoProgressLoading = remember { mutableStateOf(false) }
    val yaoProgressError = remember { mutableStateOf<String?>(null) }
    val yaoProgressData = remember { mutableStateOf<YaoProgressData?>(null) }
    val showRemarkDialog = remember { mutableStateOf(false) }
    val remarkText = remember { mutableStateOf("") }
    val isSaving = remember { mutableStateOf(false) }
    val saveSuccess = remember { mutableStateOf(false) }
    val saveError = remember { mutableStateOf<String?>(null) }
    val lastAskDeepTapMs = remember { mutableStateOf(0L) }
    // Maps a section key to its pixel offset, filled by each section's SectionAnchorCallback; the
    // rail treats a key not yet in the map as Int.MAX_VALUE, so an unmeasured section never
    // becomes active.
    val resultSectionOffsets = remember { mutableStateMapOf<String, Int>() }
    // The window y of the scrolling Column, handed to every SectionAnchorCallback together with
    // the scroll state.
    val railViewportTop = remember { mutableStateOf(0f) }
    val railVisible = remember { mutableStateOf(false) }
    // Used both as the slack when picking the active section and as the margin for rail jumps, so
    // the highlight and the jump target agree; at density 2.0 it is 48 px.
    val railJumpMarginPx = with(LocalDensity.current) { 24.dp.roundToPx() }

    // The check reads SharedPreferences, which Compose cannot observe: cooldownTick is bumped to
    // check again, once a second while a shake is refused and after each recorded shake.
    val cooldownState = remember(questionText.value, cooldownTick.intValue) {
        YiguaCooldownManager.check(context, questionText.value)
    }
    // The while condition reads the cooldownState captured when this run launched, so it stays
    // true inside the run; the loop ends only when a later check reports allowed, which changes
    // the key and cancels this coroutine.
    LaunchedEffect(cooldownState.allowed) {
        while (!cooldownState.allowed) {
            delay(1000)
            cooldownTick.intValue++
        }
    }

    // Remembered with no keys, so each helper is built once and keeps the same MutableState
    // objects; later values reach it through those references, not through recomposition.
    val launchCombine = remember {
        LaunchCombine(
            coroutineScope, upperTrigramResult, lowerTrigramResult, movingYaoResult, isApiLoading, apiError,
            context, completeHexagramResult, currentHexagram, questionText, cooldownTick, yaoProgressLoading,
            yaoProgressError, yaoProgressData
        )
    }
    val launchRitualFetch = remember {
        LaunchRitualFetch(
            coroutineScope, ritualPhase, isApiLoading, apiError, upperTrigramResult, lowerTrigramResult,
            movingYaoResult, qianReveal
        )
    }
    val advanceRitualPhase = remember { AdvanceRitualPhase(ritualPhase, qianReveal, launchCombine) }
    val combineContent = remember {
        HexagramCombineContent(ritualPhase, upperTrigramResult, lowerTrigramResult, currentHexagram, movingYaoResult)
    }
    // Both steps run in one coroutine, so the state is reset only after the scroll-to-top
    // animation finishes, and the ritual dialog is hidden last.
    val resetToEntranceAction: () -> Unit = {
        coroutineScope.launch {
            scrollState.animateScrollTo(0)
            resetToEntrance(
                resultSectionOffsets, ritualPhase, apiError, upperTrigramResult, lowerTrigramResult,
                movingYaoResult, completeHexagramResult, currentHexagram, showRemarkDialog, remarkText, isSaving,
                saveSuccess, saveError, yaoProgressData, yaoProgressLoading, yaoProgressError
            )
            showRitualDialog.value = false
        }
    }

    // Each scroll of the result shows the rail; it fades 1.5 s after the last one.
    LaunchedEffect(Unit) {
        // collectLatest cancels the handler still running for the previous scroll value.
        // ritualPhase is read at each emission rather than used as a key, so this effect starts
        // once and does nothing outside phase 5.
        snapshotFlow { scrollState.value }.collectLatest {
            if (ritualPhase.intValue == 5) showRailBriefly(railVisible)
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { railViewportTop.value = it.positionInWindow().y }
                .verticalScroll(scrollState)
                .padding(horizontal = InkWashTheme.dimensions.screenPadding)
        ) {
            Spacer(modifier = Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onNavigateBack) {
                    Icon(
                        painter = painterResource(id = InkIcons.arrowBack),
                        contentDescription = "返回",
                        tint = colors.paperNew
                    )
                }
                Text(
                    text = "易断抽签",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = colors.bronze
                )
            }
            Spacer(modifier = Modifier.height(16.dp))

            // RitualStartAction is rebuilt on each recomposition, so it always carries the current
            // cooldownState.
            if (ritualPhase.intValue == 0) {
                QuestionEntrance(
                    questionText, cooldownState,
                    onStart = RitualStartAction(cooldownState, questionText, hasAsked, ritualPhase, showRitualDialog)
                )
            }

            // The echoed question appears only after the start action has marked the question as
            // asked and the phase has left the entrance.
            if (hasAsked.value && ritualPhase.intValue > 0) {
                Text(
                    text = "所问：${questionText.value}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.paperAged,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(12.dp))
            }

            // 三变：上卦、下卦、动爻
            if (showRitualDialog.value && ritualPhase.intValue in 1..3) {
                TrigramProgressRow(upperTrigramResult.value, lowerTrigramResult.value, movingYaoResult.value)
                // Phase 1 and 2 get their own labels; any other phase in the 1..3 range (only 3)
                // falls to the moving-line label. While a request is loading, the ritual is
                // disabled and shows its waiting state.
                YarrowRitual(
                    label = when (ritualPhase.intValue) {
                        1 -> "一变 · 求上卦"
                        2 -> "二变 · 求下卦"
                        else -> "三变 · 求动爻"
                    },
                    enabled = !isApiLoading.value,
                    reveal = qianReveal.value,
                    isWaitingResult = isApiLoading.value,
                    onDivideRelease = launchRitualFetch,
                    onRevealDone = advanceRitualPhase,
                )
                InkButtonSecondary(text = "放下蓍草", onClick = resetToEntranceAction, fullWidth = true)
            }

            // 合卦
            AnimatedVisibility(visible = ritualPhase.intValue == 4) {
                combineContent(this)
            }

            apiError.value?.let { error ->
                Spacer(modifier = Modifier.height(12.dp))
                Text(text = error, style = MaterialTheme.typography.bodySmall, color = colors.cinnabar)
                // A failed cast in phases 1–3 is retried by holding the stalks again; a failed
                // combine needs its own retry.
                if (ritualPhase.intValue == 4 && !isApiLoading.value) {
                    Spacer(modifier = Modifier.height(8.dp))
                    InkButtonSecondary(text = "重新合卦", onClick = launchCombine, fullWidth = true)
                }
            }

            // 结果
            AnimatedVisibility(visible = ritualPhase.intValue == 5) {
                val resultContent = QuestionFortuneResultContent(
                    sectionAnchor = { key ->
                        Modifier.onGloballyPositioned(
                            SectionAnchorCallback(scrollState, resultSectionOffsets, key, railViewportTop)
                        )
                    },
                    currentHexagram = currentHexagram,
                    completeHexagramResult = completeHexagramResult,
                    questionText = questionText,
                    yaoProgressLoading = yaoProgressLoading,
                    yaoProgressData = yaoProgressData,
                    yaoProgressError = yaoProgressError,
                    saveError = saveError,
                    showRemarkDialog = showRemarkDialog,
                    cooldownState = cooldownState,
                    resetToEntrance = resetToEntranceAction,
                    context = context,
                    onNavigateToLogin = onNavigateToLogin,
                    onNavigateToChat = onNavigateToChat,
                    lastAskDeepTapMs = lastAskDeepTapMs,
                    saveSuccess = saveSuccess,
                    isSaving = isSaving
                )
                with(resultContent) { Content() }
            }

            Spacer(modifier = Modifier.height(32.dp))
        }

        // The rail is a sibling of the scrolling Column inside the Box, so it overlays the content
        // at the right edge and does not scroll with it.
        if (ritualPhase.intValue == 5) {
            // Remembered per scrollState so the rail receives the same reader object across
            // recompositions.
            val scrollValue = remember(scrollState) { ScrollStateValue(scrollState) }
            // activeIndex picks the last section whose offset is at or above scroll + margin, or 0
            // if none. For example, with offsets gua 0, jiedu 800, liuyao 1600, scroll 780 and
            // margin 24, top is 804, so jiedu (index 1) is active.
            InkSectionRail(
                labels = RESULT_SECTION_LABELS,
                activeIndex = {
                    val top = scrollValue() + railJumpMarginPx
                    RESULT_SECTION_KEYS.indices.lastOrNull { i ->
                        (resultSectionOffsets[RESULT_SECTION_KEYS[i]] ?: Int.MAX_VALUE) <= top
                    } ?: 0
                },
                visible = { railVisible.value },
                onSelect = { index ->
                    coroutineScope.launch(
                        block = ScrollToSectionAction(
                            resultSectionOffsets, RESULT_SECTION_KEYS, index, scrollState, railJumpMarginPx
                        )
                    )
                },
                modifier = Modifier.align(Alignment.CenterEnd)
            )
        }
    }

    // The dialog is composed outside the Box, so it appears over the whole screen. The same
    // dismiss action serves both the outside tap and the cancel button, and it is given isSaving.
    if (showRemarkDialog.value) {
        val dismiss = DismissRemarkDialogAction(isSaving, showRemarkDialog)
        // The confirm button is disabled while isSaving is true, so a second save cannot start
        // while the first is running.
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text("封存此卦") },
            text = {
                Column {
                    Text("为此卦留一句备注（可不填）", style = MaterialTheme.typography.bodySmall)
                    Spacer(modifier = Modifier.height(8.dp))
                    OutlinedTextField(
                        value = remarkText.value,
                        onValueChange = RemarkTextUpdater(remarkText),
                        placeholder = { Text("备注") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    saveError.value?.let { error ->
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = error, color = colors.cinnabar, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = SaveHexagramClick(
                        coroutineScope, isSaving, saveError, questionText, completeHexagramResult, currentHexagram,
                        remarkText, saveSuccess, showRemarkDialog
                    ),
                    enabled = !isSaving.value
                ) { SaveButtonLabel(isSaving) }
            },
            dismissButton = {
                TextButton(onClick = dismiss) { Text("取消", color = colors.paperAged) }
            },
            containerColor = colors.inkDense
        )
    }
}

/** 入口：八卦徽记、问题输入与起卦按钮；冷却中按钮不可点并显示原因。 */
@Composable
private fun QuestionEntrance(
    questionText: MutableState<String>,
    cooldownState: YiguaCooldownManager.CooldownState,
    onStart: () -> Unit
) {
    val colors = InkWashTheme.colors
    // One infinite transition drives both values: a full turn every 60 s that restarts, and a
    // breath from 0.6 to 1 over 3.6 s that then reverses.
    val transition = rememberInfiniteTransition(label = "bagua")
    val baguaRotate by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(60_000, easing = LinearEasing), RepeatMode.Restart),
        label = "baguaRotate"
    )
    val baguaBreath by transition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(3600), RepeatMode.Reverse),
        label = "baguaBreath"
    )
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Canvas(modifier = Modifier.size(160.dp)) {
            // BaguaDrawer returns a drawing function, which is invoked here with the Canvas's
            // DrawScope.
            BaguaDrawer(colors.info, baguaBreath, baguaRotate)(this)
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "心有所疑，诚以问之。一事一问，蓍草三变而成卦。",
            style = MaterialTheme.typography.bodyMedium,
            color = colors.paperAged
        )
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(
            value = questionText.value,
            onValueChange = QuestionTextUpdater(questionText),
            placeholder = { Text("所问之事") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The notice appears only while the cooldown refuses; the button below is disabled then as
        // well.
        if (!cooldownState.allowed) {
            CooldownNoticeBar(cooldownState)
            Spacer(modifier = Modifier.height(8.dp))
        }
        // isNotBlank keeps the button disabled for an empty or whitespace-only question.
        InkButtonWide(
            text = "诚心起卦",
            onClick = onStart,
            enabled = questionText.value.isNotBlank() && cooldownState.allowed
        )
    }
}

/** 三变进度：已得的上卦、下卦与动爻。 */
@Composable
private fun TrigramProgressRow(upper: TrigramData?, lower: TrigramData?, moving: MovingYaoData?) {
    val colors = InkWashTheme.colors
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Each slot shows "未得" in the faded colour until its result arrives, then switches to
        // bronze; the three slots share the width equally.
        listOf(
            "上卦" to upper?.let { "${it.trigramSymbol} ${it.trigramName}" },
            "下卦" to lower?.let { "${it.trigramSymbol} ${it.trigramName}" },
            "动爻" to moving?.positionName
        ).forEach { (label, value) ->
            Text(
                text = "$label：${value ?: "未得"}",
                style = MaterialTheme.typography.labelMedium,
                color = if (value != null) colors.bronze else colors.paperFaded,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

// ── 状态读写 ──

internal fun readIsSaving(state: MutableState<Boolean>): Boolean = state.value

/**
 * These accessors let the helper classes read and write the screen's MutableState values through
 * plain functions.
 */
internal fun readCurrentHexagram(state: MutableState<IChingHexagram?>): IChingHexagram? = state.value

internal fun readCompleteHexagramResult(state: MutableState<CompleteHexagramData?>): CompleteHexagramData? = state.value

internal fun readQuestionText(state: MutableState<String>): String = state.value

internal fun readRemarkText(state: MutableState<String>): String = state.value

internal fun writeIsSaving(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun writeRemarkText(state: MutableState<String>, value: String) { state.value = value }

internal fun writeSaveError(state: MutableState<String?>, value: String?) { state.value = value }

internal fun writeSaveSuccess(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun writeShowRemarkDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// ── 卦象推演 ──

/** 八卦三爻（自初爻而上，true 为阳），按先天八卦序排列。 */
val TRIGRAM_YAO_LINES: Map<String, List<Boolean>> = linkedMapOf(
    "乾" to listOf(true, true, true),
    "兑" to listOf(true, true, false),
    "离" to listOf(true, false, true),
    "震" to listOf(true, false, false),
    "巽" to listOf(false, true, true),
    "坎" to listOf(false, true, false),
    "艮" to listOf(false, false, true),
    "坤" to listOf(false, false, false),
)

/** 六爻阴阳：下卦为初至三爻，上卦为四至上爻；未知卦名的三爻缺省。 */
internal fun generateYaoFromTrigrams(upperTrigram: String, lowerTrigram: String): List<Yao> {
    val lower = TRIGRAM_YAO_LINES[lowerTrigram].orEmpty()
    val upper = TRIGRAM_YAO_LINES[upperTrigram].orEmpty()
    // Positions are 1-based; the two string fields are left empty here.
    return (lower + upper).mapIndexed { index, isYang -> Yao(index + 1, isYang, "", "") }
}

/** Keywords of the seven fortune categories, checked in this order (the broad 家宅 last). */
private val FORTUNE_KEYWORDS = linkedMapOf(
    "讼事" to listOf("官司", "诉讼", "纠纷", "起诉", "讼", "律师"),
    "疾病" to listOf("病", "健康", "身体", "手术", "医"),
    "六甲" to listOf("怀孕", "备孕", "生子", "生育", "胎", "六甲"),
    "婚姻" to listOf("婚", "恋", "感情", "姻缘", "对象", "桃花", "男友", "女友", "复合"),
    "营商" to listOf("生意", "投资", "财", "钱", "买卖", "创业", "合作", "股"),
    "功名" to listOf("工作", "事业", "升职", "晋升", "考试", "面试", "求职", "学业", "功名", "考"),
    "家宅" to listOf("家宅", "房", "搬家", "装修", "家"),
)

/** 问题归入万事吉凶的类别（功名、营商、家宅、婚姻、疾病、讼事、六甲）；无从归类时为 null。 */
internal fun classifyQuestionToFortune(question: String): String? =
    FORTUNE_KEYWORDS.entries.firstOrNull { (_, words) -> words.any { question.contains(it) } }?.key

/** 合成本卦：以上下卦与动爻请求完整卦象。 */
internal suspend fun buildCompleteHexagram(
    upper: TrigramData,
    lower: TrigramData,
    moving: MovingYaoData
): Result<CompleteHexagramData> = coroutineScope { CompleteHexagramLoader(upper, lower, moving)(this) }

/** 本卦经动爻而变的流转解析，按问题类别取用。 */
internal suspend fun buildYaoProgress(benGua: Int, movingYaoPosition: Int, jing: String?): Result<YaoProgressData> =
    coroutineScope { YaoProgressLoader(benGua, movingYaoPosition, jing.orEmpty())(this) }

/** 择时查询；region 留待服务端支持，目前不随请求发送。 */
internal suspend fun queryBestTiming(
    start: LocalDate,
    end: LocalDate,
    region: String?,
    intent: String?
): Result<BestTimingData> = bestTimingResult(start, end, intent)

/** 以当前的天数与用神加权设置查询择时（自今日起，含首尾）。 */
internal fun runQuery(
    autoIntent: String?,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    selectedDays: MutableState<Int>,
    intentEnabled: MutableState<Boolean>,
    data: MutableState<BestTimingData?>
) {
    // Loading is set and the old error cleared before the launch, so the UI changes at once,
    // before any network work.
    loading.value = true
    errorMsg.value = null
    // Today is taken in the Asia/Shanghai zone whatever the device's zone, so near midnight it can
    // differ from the local date.
    val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))
    // The range includes both ends: selectedDays 7 gives today + 6, and selectedDays 1 gives end =
    // today.
    val end = today.plusDays((selectedDays.value - 1).toLong())
    // When intent weighting is switched off, the classified intent is dropped and null is sent.
    val intent = if (intentEnabled.value) autoIntent else null
    scope.launch {
        // The request runs on Dispatchers.IO; the results below are written back on the scope's
        // own dispatcher.
        val r = withContext(Dispatchers.IO) { queryBestTiming(today, end, region = null, intent = intent) }
        // Success clears any error; failure clears the old data and uses a fixed message when the
        // exception carries none.
        r.onSuccess { data.value = it; errorMsg.value = null }
            .onFailure { errorMsg.value = it.message ?: "择时推算失败"; data.value = null }
        // This runs after either branch, so loading ends on success and on failure alike.
        loading.value = false
    }
}
