/*
 * Renders the bodies of three result tabs (bazi, qimen, love) from fields of a WenshiViewModel,
 * plus cards for time-line signals. Each tab chooses between a reading body, a loading row and a
 * note by checking the model's result, loading and error fields in a fixed order. The love tab
 * keeps a local step index that moves on a tap on a step name or on a horizontal drag; drag
 * distance builds up in a shared accumulator that the end and cancel handlers reset. Shensha and
 * clash/combination matches are merged into one SignalItem list per source and shown in horizontal
 * LazyRows.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.DivinationAnalysisData
import com.evvorio.app.data.DivinationCategory
import com.evvorio.app.data.UserProfile
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkButtonTertiary
import com.evvorio.app.presentation.ui.components.InkStepIndicator
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** 八字 tab: the bazi reading, the time-line signals of the matched category and of the present, and a way to the chart. */
@Composable
internal fun BaziTabContent(
    model: WenshiViewModel,
    colors: InkWashColors,
    profile: UserProfile,
    onNavigateToBazi: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The branches are checked in order: a present reading wins even without birth info, and
        // missing birth info is reported before any error message.
        when {
            model.baziResult != null -> ReadingBody(ShareCardData.fromBazi(model), colors)
            !profile.hasBirthInfo -> TabNote("未设置生辰信息，八字无从推演；可先排出命盘。", colors)
            else -> TabNote(model.baziError ?: "八字解析未得结果", colors)
        }
        // The signal section depends only on divinationData, not on which branch above was shown.
        model.divinationData?.let { DivinationSignals(it, model.matchedCategory, colors) }
        InkButtonTertiary(text = "排八字命盘", onClick = onNavigateToBazi)
    }
}

/** 奇门 tab: the qimen reading and the chart of the moment it was cast, which can be sealed. */
@Composable
internal fun QimenTabContent(
    model: WenshiViewModel,
    colors: InkWashColors,
    context: Context,
    profile: UserProfile,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (model.qimenResult != null) {
            ReadingBody(ShareCardData.fromQimen(model), colors)
        } else {
            TabNote(model.qimenError ?: "奇门解析未得结果", colors)
        }
        // The chart block is shown whenever qimenChart exists, even if the reading itself failed.
        model.qimenChart?.let { chart ->
            val p = chart.fourPillars
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(0.5.dp, colors.bronze.copy(alpha = 0.4f), RoundedCornerShape(2.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Each pillar joins stem and branch, and the four pillars run from year to hour,
                // separated by spaces.
                TabLine("四柱", "${p.yearStem}${p.yearBranch} ${p.monthStem}${p.monthBranch} ${p.dayStem}${p.dayBranch} ${p.hourStem}${p.hourBranch}", colors)
                TabLine("局数", "${chart.yinYang}${chart.numericPattern}局", colors)
                TabLine("值符 · 值使", "${chart.zhiFu.chinese} · ${chart.zhiShi.chinese}", colors)
                chart.xunKong?.let { TabLine("旬空", it, colors) }
                chart.maXing?.let { TabLine("马星", it, colors) }
                TabLine("吉度", chart.auspiciousLevel.toString(), colors)
                // The button is disabled while a save runs and stays disabled with the label "已封存"
                // once the model marks the chart as saved this session.
                InkButtonSecondary(
                    text = if (model.qimenSavedThisSession) "已封存" else "封存此局",
                    onClick = SaveQimenChartAction(model, context),
                    enabled = !model.isSavingQimen && !model.qimenSavedThisSession,
                )
            }
        }
    }
}

/** 情缘 tab: the love and marriage reading in steps, moved by a swipe or a tap on a step's name. */
@Composable
internal fun LoveTabContent(
    model: WenshiViewModel,
    colors: InkWashColors,
    profile: UserProfile,
) {
    val data = model.loveMarriageData
    // The early return means the step state below is first created only once data exists, so the
    // steps always start at index 0 at that point.
    if (data == null) {
        if (model.loveMarriageLoading) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                YaoLineLoader(size = YaoLoaderSize.SMALL, color = colors.bronze)
                Text("姻缘推演中…", color = colors.paperWeathered, fontFamily = inkKaiFamily)
            }
        } else {
            TabNote(model.loveMarriageError ?: "姻缘解析未得结果", colors)
        }
        return
    }
    // The kind field (0, 1, 2) selects the branch of the when inside AnimatedContent,
    // independently of the label text.
    val steps = remember {
        listOf(LoveStep("桃花", "桃花星与其力", 0), LoveStep("流年", "当下年月与日主", 1), LoveStep("总评", "姻缘总断", 2))
    }
    // One index is shared by the tap targets, the drag handler, the step indicator and
    // AnimatedContent, so all four stay in step.
    val rawStepIndex = remember { mutableIntStateOf(0) }
    val dragAccumulator = remember { mutableStateOf(0f) }
    // 48 dp converted to pixels for the current density; DragStepHandler compares the accumulated
    // drag against it.
    val swipeThresholdPx = with(LocalDensity.current) { 48.dp.toPx() }
    Column(
        modifier = Modifier.pointerInput(Unit) {
            detectHorizontalDragGestures(
                onDragEnd = ResetDragAccumulatorOnEnd(dragAccumulator),
                onDragCancel = ResetDragAccumulatorOnCancel(dragAccumulator),
                onHorizontalDrag = DragStepHandler(steps, swipeThresholdPx, dragAccumulator, rawStepIndex),
            )
        },
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            steps.forEachIndexed { i, step ->
                Text(
                    step.label,
                    color = if (i == rawStepIndex.intValue) colors.cinnabar else colors.paperWeathered,
                    fontFamily = inkKaiFamily,
                    modifier = Modifier.clickable { rawStepIndex.intValue = i },
                )
            }
        }
        InkStepIndicator(totalSteps = steps.size, currentStep = rawStepIndex.intValue)
        // AnimatedContent animates on each index change, using the transition that
        // LoveStepTransition builds from its scope.
        AnimatedContent(
            targetState = rawStepIndex.intValue,
            transitionSpec = { LoveStepTransition(this) },
            label = "loveStep",
        ) { index ->
            val step = steps[index]
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(step.hint, color = colors.paperWeathered, fontSize = 12.sp, fontFamily = inkKaiFamily)
                when (step.kind) {
                    // The trailing Unit makes the let block non-null, so the "命中不见桃花" note appears
                    // only when taohuaAnalysis itself is null; without it, a missing
                    // interpretation would also trigger the note.
                    0 -> data.taohuaAnalysis?.let { t ->
                        TabLine("桃花", listOfNotNull(t.taohuaType, t.taohuaStrength).joinToString(" · ").ifBlank { "无" }, colors)
                        // The branch line is skipped both when the list is null and when it is
                        // empty.
                        t.taohuaBranches?.takeIf { it.isNotEmpty() }?.let { TabLine("桃花支", it.joinToString("、"), colors) }
                        t.interpretation?.let { TabNote(it, colors) }
                        Unit
                    } ?: TabNote("命中不见桃花", colors)
                    1 -> {
                        data.dayMaster?.let { TabLine("日主", listOfNotNull(it.stem, it.element, it.yinyang).joinToString(" "), colors) }
                        data.currentYear?.stemBranch?.let { TabLine("流年", it, colors) }
                        data.currentMonth?.stemBranch?.let { TabLine("流月", it, colors) }
                    }
                    else -> ReadingBody(ShareCardData.fromLove(model), colors)
                }
            }
        }
    }
}

/** One signal of the time line (a shensha or a clash/combination), in a grid card. */
@Composable
internal fun SignalGridCard(item: SignalItem, accentColor: Color, modifier: Modifier = Modifier) {
    // Each kind maps to title, kind and detail. A clash/combination prefers patternName, falling
    // back to xchhType, and prefers interpretation, falling back to pillarName; null parts become
    // empty strings.
    val (title, kind, detail) = when (item) {
        is SignalItem.Shensha -> Triple(item.match.shenShaName.orEmpty(), item.match.shenShaType.orEmpty(), item.match.pillarSource.orEmpty())
        is SignalItem.Xchh -> Triple(
            item.match.patternName ?: item.match.xchhType.orEmpty(),
            item.match.category.orEmpty(),
            item.match.interpretation ?: item.match.pillarName.orEmpty(),
        )
    }
    val year = when (item) {
        is SignalItem.Shensha -> item.match.year
        is SignalItem.Xchh -> item.match.year
    }
    Column(
        modifier = modifier
            .border(0.5.dp, accentColor.copy(alpha = 0.5f), RoundedCornerShape(2.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(title, color = accentColor, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        Text("$kind · $year", color = accentColor.copy(alpha = 0.7f), fontSize = 12.sp, fontFamily = inkKaiFamily)
        // A blank detail is omitted rather than shown as an empty line, and a long one is cut to
        // three lines.
        if (detail.isNotBlank()) Text(detail, color = accentColor.copy(alpha = 0.85f), fontSize = 12.sp, maxLines = 3, fontFamily = inkKaiFamily)
    }
}

/** The signals of the question's category and of the present period, each as a row of cards. */
@Composable
private fun DivinationSignals(data: DivinationAnalysisData, category: DivinationCategory?, colors: InkWashColors) {
    category?.let { cat ->
        val signals = cat.shenShaMatches.orEmpty().map { SignalItem.Shensha(it) } + cat.xchhMatches.orEmpty().map { SignalItem.Xchh(it) }
        Text("${cat.categoryName.orEmpty()} · ${cat.briefSummary.orEmpty()}", color = colors.bronze, fontFamily = inkKaiFamily)
        // The category header is always shown for a matched category; only the card row depends on
        // there being signals.
        if (signals.isNotEmpty()) {
            val item = DivinationCategorySignalItem(signals, colors.bronze)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(signals.size, key = DivinationCategorySignalKey(signals)) { item(this, it) }
            }
        }
    }
    val period = data.currentPeriod
    // With no current period, both parts are empty and the whole present-period section, heading
    // included, is skipped.
    val global = period?.shenShaMatches.orEmpty().map { SignalItem.Shensha(it) } + period?.xchhMatches.orEmpty().map { SignalItem.Xchh(it) }
    if (global.isNotEmpty()) {
        Text("当下运程 · ${period?.currentDayunName.orEmpty()}", color = colors.paperAged, fontFamily = inkKaiFamily)
        // Category cards use bronze and present-period cards use cinnabar, which tells the two
        // rows apart.
        val item = DivinationGlobalSignalItem(global, colors.cinnabar)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(global.size, key = DivinationGlobalSignalKey(global)) { item(this, it) }
        }
    }
    // The overall summary comes last, after both signal rows, whenever it is present.
    data.overallSummary?.let { TabNote(it, colors) }
}

@Composable
private fun TabLine(label: String, value: String, colors: InkWashColors) {
    // The label sits at the left and the value at the right, with SpaceBetween filling the gap.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = colors.paperWeathered, fontSize = 13.sp, fontFamily = inkKaiFamily)
        Text(value, color = colors.paperNew, fontSize = 13.sp, fontFamily = inkKaiFamily)
    }
}

@Composable
private fun TabNote(text: String, colors: InkWashColors) {
    // The fixed 21 sp line height keeps notes of several lines evenly spaced at the 13 sp size.
    Text(text, color = colors.paperAged, fontSize = 13.sp, lineHeight = 21.sp, fontFamily = inkKaiFamily)
}
