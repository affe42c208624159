/*
 * Renders the analysis sections of the Bazi page, each from nullable data plus loading, error and
 * retry inputs. Most sections go through AnalysisSection, which shows a loader, an error with
 * retry, or the titled panel, in that order of priority. The match sections sort their entries
 * with a comparator and list at most 12. Two of them keep a remembered selected match, which opens
 * a dialog for 三合三会 and an inline rule for 神煞. The other cards print counts and one line per
 * dayun, with colours chosen from flags, scores or climate keywords. The chip, indicator and
 * weight-format helpers at the end serve the 调候 content.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.BaziPatternResult
import com.evvorio.app.domain.model.DayunWealthPowerData
import com.evvorio.app.domain.model.DiaohouData
import com.evvorio.app.domain.model.DynamicBaziData
import com.evvorio.app.domain.model.LiuyueConflictData
import com.evvorio.app.domain.model.SanHeHuiMatch
import com.evvorio.app.domain.model.SanHeHuiResult
import com.evvorio.app.domain.model.ShenShaRules
import com.evvorio.app.domain.model.ShenShaTimelineMatch
import com.evvorio.app.domain.model.ShenShaTimelineResult
import com.evvorio.app.domain.model.XingChongHeHaiMatch
import com.evvorio.app.domain.model.XingChongHeHaiResult
import com.evvorio.app.presentation.ui.theme.InkDimensions
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate

/**
 * The frame every analysis section shares: loading and error (with retry) states, nothing while
 * there is no data yet, else its panel.
 */
@Composable
private fun AnalysisSection(
    title: String,
    glyph: String,
    accentColor: Color,
    hasData: Boolean,
    isLoading: Boolean,
    error: String?,
    onRetry: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Order decides priority: loading hides an error, and an error hides data, so a retry that
    // keeps old data shows only the loader. With no case matched, nothing at all is drawn.
    when {
        isLoading -> AnalysisLoading(title)
        error != null -> AnalysisError(title, error, onRetry)
        hasData -> LqDetailPanelContainer(title, glyph, accentColor) { content() }
    }
}

/** A line of small counts, e.g. 「三合 2 · 三会 1」. */
@Composable
private fun CountsLine(vararg counts: Pair<String, Int?>) {
    // Pairs whose count is null or zero are dropped before joining, so after the filter every
    // printed count is above zero. For example, 三合 2, 三会 null and 共 0 give "三合 2", and dropping
    // every pair gives "无".
    Text(
        counts.filter { (it.second ?: 0) > 0 }.joinToString(" · ") { "${it.first} ${it.second}" }.ifEmpty { "无" },
        style = MaterialTheme.typography.labelMedium,
        color = InkWashTheme.colors.paperAged
    )
}

/** 三合三会：按年龄排列的会合，点选看详情。 */
@Composable
internal fun SanHeHuiSection(result: SanHeHuiResult?, isLoading: Boolean, error: String?, onRetry: () -> Unit) {
    val colors = InkWashTheme.colors
    // The selection lives outside AnalysisSection and has no key, so it outlasts loading or error
    // states and is not cleared when a new result arrives.
    val selected = remember { mutableStateOf<SanHeHuiMatch?>(null) }
    AnalysisSection("三合三会", "合", colors.bronze, result != null, isLoading, error, onRetry) {
        // hasData already guards this lambda; the local val is there to give a non-null value to
        // the code below.
        val data = result ?: return@AnalysisSection
        CountsLine("三合" to data.sanHeCount, "三会" to data.sanHuiCount, "共" to data.totalMatches)
        Spacer(Modifier.height(8.dp))
        // Entries are ordered by SanHeHuiAgeComparator and only the first 12 are listed; the rest
        // are not reachable from this section. Each row shows patternName, or harmonyType when
        // that is null.
        data.fetchMatches().sortedWith(SanHeHuiAgeComparator()).take(12).forEach { m ->
            Text(
                "${m.year}年（${m.age}岁）${m.dayunName.orEmpty()}运 · ${m.patternName ?: m.harmonyType.orEmpty()}",
                style = MaterialTheme.typography.bodySmall,
                color = colors.paperAged,
                modifier = Modifier.fillMaxWidth().clickable(onClick = SelectSanHeHuiMatchAction(m, selected)).padding(vertical = 3.dp)
            )
        }
        data.interpretation?.let { Spacer(Modifier.height(8.dp)); LqInterpretationBox(it, colors.bronze) }
    }
    // The dialog is drawn outside AnalysisSection, so a selected match stays open even if the
    // section switches to loading or error. listOfNotNull keeps the first two lines always and
    // drops the element and interpretation lines when they are null.
    selected.value?.let { m ->
        MatchDetailDialog(
            title = m.patternName ?: m.harmonyType.orEmpty(),
            lines = listOfNotNull(
                "${m.year}年 ${m.age}岁 · ${m.dayunName.orEmpty()}运",
                "${m.pillarName.orEmpty()}${m.pillarBranch.orEmpty()} · 运支${m.dayunBranch.orEmpty()} · 年支${m.liunianBranch.orEmpty()}",
                m.resultElement?.let { "化$it" },
                m.interpretation,
            ),
            close = sanHeHuiCloseIcon(colors),
            onDismiss = { selected.value = null },
        )
    }
}

/** One match's detail, over the page. */
@Composable
private fun MatchDetailDialog(title: String, lines: List<String>, close: @Composable () -> Unit, onDismiss: () -> Unit) {
    val colors = InkWashTheme.colors
    // Only confirmButton is set, holding the close icon. Both that icon and a tap outside call
    // onDismiss, which clears the selection that opened the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { IconButton(onClick = onDismiss) { close() } },
        title = { Text(title, color = colors.paperNew) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                lines.forEach { Text(it, style = MaterialTheme.typography.bodySmall, color = colors.paperAged) }
            }
        },
        containerColor = colors.inkMedium
    )
}

/** 神煞时间轴：各类神煞的次数，按年龄排列的流年神煞，点选看查法。 */
@Composable
internal fun ShenShaSection(data: ShenShaTimelineResult?, isLoading: Boolean, error: String?, onRetry: () -> Unit) {
    val colors = InkWashTheme.colors
    // Unlike the 三合三会 section, the selected match here is shown inline inside the panel, so it is
    // hidden while the section is loading or in error.
    val selected = remember { mutableStateOf<ShenShaTimelineMatch?>(null) }
    AnalysisSection("神煞时间轴", "煞", colors.cinnabar, data != null, isLoading, error, onRetry) {
        val result = data ?: return@AnalysisSection
        CountsLine(
            "桃花" to result.taohuaTotal, "天乙" to result.tianyiTotal, "月德" to result.yuedeTotal,
            "天德" to result.tiandeTotal, "驿马" to result.yimaTotal, "文昌" to result.wenchangTotal,
        )
        Spacer(Modifier.height(8.dp))
        // The same cap applies: entries are sorted with ShenShaAgeComparator and the first 12 are
        // shown.
        result.fetchMatches().sortedWith(ShenShaAgeComparator()).take(12).forEach { m ->
            Text(
                "${m.year}年（${m.age}岁）${m.dayunName.orEmpty()}运 · ${m.shenShaName.orEmpty()}",
                style = MaterialTheme.typography.bodySmall,
                color = colors.paperAged,
                modifier = Modifier.fillMaxWidth().clickable(onClick = ShenShaSelectAction(m, selected)).padding(vertical = 3.dp)
            )
        }
        selected.value?.let { m ->
            Spacer(Modifier.height(6.dp))
            Text("${m.shenShaName.orEmpty()} · 由${m.pillarSource.orEmpty()}起", style = MaterialTheme.typography.labelMedium, color = colors.bronze)
            // The rule is found by comparing each rule's name with the match's shenShaName. When
            // no name matches, null is passed on to ShenShaRuleText.
            ShenShaRuleText(ShenShaRules.rules.values.firstOrNull { it.name == m.shenShaName })
        }
    }
}

/** 刑冲合害：各类次数与按年龄排列的触发年份。 */
@Composable
internal fun XchhSection(data: XingChongHeHaiResult?, isLoading: Boolean, error: String?, onRetry: () -> Unit) {
    val colors = InkWashTheme.colors
    AnalysisSection("刑冲合害", "冲", colors.cinnabar, data != null, isLoading, error, onRetry) {
        val result = data ?: return@AnalysisSection
        CountsLine(
            "三刑" to result.sanXingCount, "自刑" to result.ziXingCount,
            "六冲" to result.liuChongCount, "六合" to result.liuHeCount,
        )
        Spacer(Modifier.height(8.dp))
        // The rows are not clickable. Entries whose xchhType is 合 are tinted bronze and every
        // other type paperAged, which sets harmonies apart from clashes.
        result.fetchMatches().sortedWith(XingChongHeHaiAgeComparator<XingChongHeHaiMatch>()).take(12).forEach { m ->
            Text(
                "${m.year}年（${m.age}岁）${m.dayunName.orEmpty()}运 · ${m.patternName ?: m.category.orEmpty()}",
                style = MaterialTheme.typography.bodySmall,
                color = if (m.xchhType == "合") colors.bronze else colors.paperAged,
                modifier = Modifier.padding(vertical = 3.dp)
            )
        }
        result.interpretation?.let { Spacer(Modifier.height(8.dp)); LqInterpretationBox(it, colors.cinnabar) }
    }
}

/** 流月反吟伏吟：总数、最冲与最和的大运，以及各大运的冲合次数。 */
@Composable
internal fun LiuyueConflictSection(data: LiuyueConflictData?, isLoading: Boolean, error: String?, onRetry: () -> Unit) {
    val colors = InkWashTheme.colors
    AnalysisSection("流月冲合", "月", colors.bronze, data != null, isLoading, error, onRetry) {
        val result = data ?: return@AnalysisSection
        // The counts and the best and worst dayun lines appear only when a summary exists. A
        // missing worstConflictCount prints as 0.
        result.summary?.let { s ->
            CountsLine("反吟" to s.totalFanyinCount, "伏吟" to s.totalFuyinCount, "双六合" to s.totalDoubleLiuheCount)
            s.worstConflictDayun?.let { Text("冲合最多：${it}运（${s.worstConflictCount ?: 0} 次）", style = MaterialTheme.typography.bodySmall, color = colors.cinnabar) }
            s.mostHarmoniousDayun?.let { Text("最为平顺：${it}运", style = MaterialTheme.typography.bodySmall, color = colors.success) }
        }
        Spacer(Modifier.height(6.dp))
        // Missing ages print as "?", so startAge 8 with no endAge reads "（8–?岁）". A null list
        // draws no rows.
        result.dayunAnalyses.orEmpty().forEach { d ->
            Text(
                "${d.dayunName.orEmpty()}（${d.startAge ?: "?"}–${d.endAge ?: "?"}岁）冲合 ${d.totalConflictCount ?: 0} 次",
                style = MaterialTheme.typography.bodySmall,
                color = colors.paperAged
            )
        }
        result.summary?.overallSuggestion?.let { Spacer(Modifier.height(8.dp)); LqSuggestionBox(it, colors.bronze) }
    }
}

/** 大运财官总评（有总评时显示）。 */
@Composable
internal fun dayunWealthScoreContent(
    dayunWpState: MutableState<FetchState<DayunWealthPowerData>>,
    dimensions: InkDimensions,
) {
    val colors = InkWashTheme.colors
    // An early return makes the composable emit nothing when the state has no data or the data has
    // no overallScore.
    val score = dayunWpState.value.data?.overallScore ?: return
    Column(Modifier.fillMaxWidth().padding(bottom = dimensions.sectionSpacing)) {
        // A null average prints as 0, and the level is appended only when present. For example, 72
        // with level 良 gives "大运财官 72 分 · 良".
        Text(
            "大运财官 ${score.averageScore ?: 0} 分${score.overallLevel?.let { " · $it" }.orEmpty()}",
            style = MaterialTheme.typography.titleMedium,
            color = colors.bronze,
            fontWeight = FontWeight.Bold
        )
        score.bestDayun?.let { Text("最佳：${it}运 ${score.bestDayunInterpretation.orEmpty()}", style = MaterialTheme.typography.bodySmall, color = colors.success) }
        score.worstDayun?.let { Text("低谷：${it}运 ${score.worstDayunInterpretation.orEmpty()}", style = MaterialTheme.typography.bodySmall, color = colors.cinnabar) }
        score.suggestion?.let { Spacer(Modifier.height(6.dp)); LqSuggestionBox(it, colors.bronze) }
    }
}

/** 大运走势曲线：每步大运的总分连成折线，下列各运的年龄与分数。 */
@Composable
internal fun LuckTrendCard(
    data: DayunWealthPowerData?,
    isLoading: Boolean,
    error: String?,
    onRetry: () -> Unit,
    birthDate: LocalDate,
    chart: BaziChart?,
) {
    val colors = InkWashTheme.colors
    val analyses = data?.dayunAnalyses.orEmpty()
    // The arrays are rebuilt only when the analyses list changes. Null scores become 0 and null
    // start ages become 0. All four lists come from the same analyses, so they have equal length
    // and can share one index.
    val chartData = remember(analyses) {
        ChartData(
            scores = analyses.map { (it.totalScore ?: 0).toFloat() },
            labels = analyses.map { it.dayunName.orEmpty() },
            boundaries = analyses.map { it.startAge ?: 0 },
            dayunAnalyses = analyses,
        )
    }
    // hasData is true only when the list is non-empty, so a response with no dayun analyses shows
    // nothing.
    AnalysisSection("大运走势", "势", colors.bronze, analyses.isNotEmpty(), isLoading, error, onRetry) {
        // The age comes from the difference in years only, so someone whose birthday has not yet
        // come this year is counted one year older.
        val currentAge = LocalDate.now().year - birthDate.year
        Canvas(Modifier.fillMaxWidth().height(120.dp)) {
            // The max is kept at least 1 so the division below never divides by zero. Scores are
            // scaled against the highest one: with a max of 80, a score of 40 sits at half height.
            val max = (chartData.scores.maxOrNull() ?: 0f).coerceAtLeast(1f)
            // Points are spread evenly across the width. With a width of 300 and 4 scores the step
            // is 100, and a single score has step 0 and sits at x 0.
            val step = if (chartData.scores.size > 1) size.width / (chartData.scores.size - 1) else 0f
            // The y value is inverted because canvas y grows downward, so a higher score is drawn
            // higher up.
            val points = chartData.scores.mapIndexed { i, s -> Offset(i * step, size.height * (1f - s / max)) }
            // zipWithNext joins neighbours, so n points give n-1 segments and a single point draws
            // no line.
            points.zipWithNext().forEach { (a, b) -> drawLine(colors.bronze, a, b, strokeWidth = 2.dp.toPx()) }
            points.forEachIndexed { i, p ->
                val age = chartData.boundaries[i]
                // The current dayun is taken to span ten years from its start age. With a start of
                // 23 and a current age of 30, that point is drawn in cinnabar.
                drawCircle(if (currentAge in age until age + 10) colors.cinnabar else colors.bronze, 4.dp.toPx(), p)
            }
        }
        Spacer(Modifier.height(8.dp))
        // The rows use the same ten-year test as the dots, so the highlighted row always matches
        // the highlighted point.
        chartData.dayunAnalyses.forEachIndexed { i, d ->
            Text(
                "${chartData.labels[i]}（${chartData.boundaries[i]}岁起）${chartData.scores[i].toInt()} 分 ${d.scoreLevel.orEmpty()}",
                style = MaterialTheme.typography.bodySmall,
                color = if (currentAge in chartData.boundaries[i] until chartData.boundaries[i] + 10) colors.cinnabar else colors.paperAged
            )
        }
        chart?.let { Text("日主${it.dayMaster.chinese} · ${data?.analysisType.orEmpty()}", style = MaterialTheme.typography.labelSmall, color = colors.paperWeathered) }
    }
}

/** 引擎化命盘：逐步大运的刑冲合害与神煞计数。 */
@Composable
internal fun DynamicBaziMatchCard(
    baziChart: BaziChart?,
    data: DynamicBaziData?,
    isLoading: Boolean,
    error: String?,
    onRetry: () -> Unit,
) {
    val colors = InkWashTheme.colors
    // Data alone is not enough: the panel also waits for baziChart, although the body reads only
    // data.
    AnalysisSection("引擎化命盘", "擎", colors.bronze, data != null && baziChart != null, isLoading, error, onRetry) {
        val result = data ?: return@AnalysisSection
        CountsLine("刑冲合害" to result.totalXingChongHeHai, "神煞" to result.totalShenSha)
        Spacer(Modifier.height(6.dp))
        result.dayunAnalysis.orEmpty().forEach { d ->
            Text(
                "${d.dayunName.orEmpty()}（${d.ageRange ?: "${d.startAge}–${d.endAge}岁"}）" +
                    " 刑冲合害 ${d.xingChongHeHai?.totalMatches ?: 0} · 神煞 ${d.shenSha?.totalMatches ?: 0}",
                style = MaterialTheme.typography.bodySmall,
                color = colors.paperAged
            )
        }
        result.summary?.let { Spacer(Modifier.height(8.dp)); LqInterpretationBox(it, colors.bronze) }
    }
}

/** 格局与用神；登录过期时引导登录。 */
@Composable
internal fun BaziPatternCard(
    state: FetchState<BaziPatternResult>,
    isAuthError: Boolean,
    onRetry: () -> Unit,
    onRequestLogin: () -> Unit,
) {
    val colors = InkWashTheme.colors
    // When the error is an auth error, the retry action becomes the login request, while the error
    // text still comes from state.
    AnalysisSection(
        "格局用神", "格", colors.cinnabar, state.data != null, state.isLoading, state.error,
        if (isAuthError) onRequestLogin else onRetry,
    ) {
        val p = state.data ?: return@AnalysisSection
        Text("${p.patternName} · ${p.patternCategory} · ${p.patternQuality}", style = MaterialTheme.typography.titleSmall, color = colors.cinnabar)
        Text("日主${p.dayMasterStrength}${if (p.isSpecialPattern) " · 特殊格局" else ""}", style = MaterialTheme.typography.labelMedium, color = colors.paperAged)
        Spacer(Modifier.height(6.dp))
        LqInterpretationBox(p.patternDescription, colors.cinnabar)
        // Suggestions are ordered by PatternCardSortComparator, and each line is coloured by its
        // element through lqElementColor.
        p.yongshenSuggestions.orEmpty().sortedWith(PatternCardSortComparator<Any>()).forEach { y ->
            Text("${y.yongshenType} ${y.yongshenElement}：${y.reason}", style = MaterialTheme.typography.bodySmall, color = lqElementColor(y.yongshenElement))
        }
        Spacer(Modifier.height(6.dp))
        Text(p.patternReasoning, style = MaterialTheme.typography.bodySmall, color = colors.paperWeathered)
    }
}

/** 调候：月令气候、调候用神、命局自身、大运补益、格局协调与总评。 */
@Composable
internal fun DiaohouCard(data: DiaohouData?, isLoading: Boolean, error: String?, onRetry: () -> Unit) {
    val colors = InkWashTheme.colors
    val climate = data?.monthClimate?.climateType.orEmpty()
    // Keywords are checked in order and the first match wins. So "寒湿" maps to water, not wood, and
    // an empty or unknown climate falls back to bronze.
    val climateColorVal = when {
        "寒" in climate || "冷" in climate -> colors.elementWater
        "热" in climate || "炎" in climate || "暖" in climate -> colors.elementFire
        "燥" in climate -> colors.elementEarth
        "湿" in climate -> colors.elementWood
        else -> colors.bronze
    }
    // The climate colour also becomes the section's accent, so the panel and its dot share one
    // hue.
    AnalysisSection("调候建议", "候", climateColorVal, data != null, isLoading, error, onRetry) {
        val d = data ?: return@AnalysisSection
        Column {
            d.monthClimate?.let { mc ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Canvas(Modifier.size(8.dp), onDraw = DiaohouCardCanvasLambda(climateColorVal))
                    Text(
                        listOfNotNull(mc.monthBranch?.let { "${it}月" }, mc.season, mc.climateType, mc.severityDescription).joinToString(" · "),
                        style = MaterialTheme.typography.labelMedium,
                        color = climateColorVal
                    )
                }
                mc.climateDescription?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = colors.paperAged) }
                Spacer(Modifier.height(12.dp))
            }
            d.diaoHouGod?.let { DiaohouGodContent(it, climateColorVal); Spacer(Modifier.height(12.dp)) }
            d.selfAnalysis?.let { DiaohouSubSectionContent(it, colors, climateColorVal); Spacer(Modifier.height(12.dp)) }
            d.dayunAnalysis?.let { da ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("大运补益", style = MaterialTheme.typography.labelMedium, color = colors.paperAged)
                    DiaohouDayunScoreContent(da, colors)
                }
                da.dayunDetails.orEmpty().forEach { dd ->
                    val present = dd.isPrimaryGodPresent == true || dd.isSecondaryGodPresent == true || dd.isAuxiliaryGodPresent == true
                    Text(
                        "${dd.dayunName.orEmpty()}（${dd.startAge ?: "?"}–${dd.endAge ?: "?"}岁）${dd.supportDetail ?: dd.interpretation.orEmpty()}",
                        style = MaterialTheme.typography.bodySmall,
                        color = if (present) colors.success else colors.paperWeathered
                    )
                }
                da.dayunInterpretation?.let { LqInterpretationBox(it, climateColorVal) }
                Spacer(Modifier.height(12.dp))
            }
            d.godRestraintAnalysis?.interpretation?.let { LqInterpretationBox(it, colors.cinnabar); Spacer(Modifier.height(12.dp)) }
            d.patternHarmonyAnalysis?.let { pha ->
                Text(
                    "格局协调：${if (pha.harmony == true) "协调" else if (pha.conflict == true) "矛盾" else "一般"}${pha.score?.let { " · $it 分" }.orEmpty()}",
                    style = MaterialTheme.typography.labelMedium,
                    color = if (pha.conflict == true) colors.cinnabar else colors.paperAged,
                    modifier = Modifier.semantics(properties = ConflictContentDescription(pha))
                )
                pha.interpretation?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = colors.paperWeathered) }
                Spacer(Modifier.height(12.dp))
            }
            d.overallEvaluation?.let { eval ->
                Text(
                    "总评 ${listOfNotNull(eval.level, eval.totalScore?.let { "$it 分" }).joinToString(" · ")}",
                    style = MaterialTheme.typography.titleSmall,
                    color = climateColorVal
                )
                Spacer(Modifier.height(8.dp))
                // DiaohouOverallSection returns a function, which is called here with the
                // enclosing Column's scope.
                DiaohouOverallSection(eval, climateColorVal, colors)(this)
            }
        }
    }
}

/** 用神徽章：角色、用神名与五行。 */
@Composable
internal fun DiaoHouGodChip(role: String, name: String, element: String?, modifier: Modifier = Modifier) {
    val colors = InkWashTheme.colors
    // The border is the element colour at half alpha. The padding comes after the border, so it
    // spaces the text inside the outline.
    Column(
        modifier.border(1.dp, lqElementColor(element).copy(alpha = 0.5f), RoundedCornerShape(2.dp)).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(role, style = MaterialTheme.typography.labelSmall, color = colors.paperWeathered)
        Text(name, style = MaterialTheme.typography.titleSmall, color = lqElementColor(element), fontWeight = FontWeight.Bold)
        element?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = colors.paperAged) }
    }
}

/** 主、次、辅用神在命局中是否透出。 */
@Composable
internal fun GodStatusIndicators(hasPrimaryGod: Boolean?, hasSecondaryGod: Boolean?, hasAuxiliaryGod: Boolean?) {
    val colors = InkWashTheme.colors
    // The three labels are fixed. A null flag is treated like false and shows a faded dot with 未见.
    listOf("主用神" to hasPrimaryGod, "次用神" to hasSecondaryGod, "辅用神" to hasAuxiliaryGod).forEach { (label, present) ->
        val dotColor = if (present == true) colors.success else colors.paperWeathered.copy(alpha = 0.4f)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Canvas(Modifier.size(6.dp)) { drawDiaohouDot(dotColor) }
            Text("$label${if (present == true) "已见" else "未见"}", style = MaterialTheme.typography.labelSmall, color = colors.paperAged)
        }
    }
}

/** 位置权重的倍数，整数不带小数：1.0 → "1"，1.25 → "1.25"。 */
internal fun formatWeightMultiplier(weight: Double): String =
    if (weight == Math.floor(weight)) weight.toLong().toString() else "%.2f".format(weight).trimEnd('0')
