/*
 * Renders the Compose cards for the relative-star analyses (spouse, mother, children) in an
 * ink-wash theme. LqStarCard is the entry point: it picks a loading view, an error view with
 * retry, nothing, or a panel built with LqDetailPanelContainer. The panel shows a header line and
 * an overall evaluation, then a collapsible detail area. Its sections and the section composables
 * below share LqInterpretationBox and LqSuggestionBox for prose, and most take their accent color
 * from lqElementColor, so one star element tints a whole card.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.ChildrenSummaryData
import com.evvorio.app.domain.model.DwpDayMaster
import com.evvorio.app.domain.model.FemaleTenStemPoetryData
import com.evvorio.app.domain.model.LoveMarriageSummaryData
import com.evvorio.app.domain.model.LqDayunDetail
import com.evvorio.app.domain.model.LqDayunGrave
import com.evvorio.app.domain.model.LqDayunProsper
import com.evvorio.app.domain.model.LqOverallEval
import com.evvorio.app.domain.model.LqSelfAnalysis
import com.evvorio.app.domain.model.SpouseStarDiaoHouData
import com.evvorio.app.domain.model.SpouseStarUniquenessData
import com.evvorio.app.domain.model.WealthStrengthFlags
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/** 五行名（「木」或 WOOD）对应的墨色；无法识别时用古铜色。 */
@Composable
internal fun lqElementColor(element: String?): Color {
    val colors = InkWashTheme.colors
    // The name is trimmed and uppercased before matching, so " wood " becomes "WOOD" and maps to
    // elementWood, while Chinese names pass through uppercase unchanged. A null, blank or unknown
    // name falls to bronze, which is also the color LqStarCard uses when starElement is null.
    return when (element?.trim()?.uppercase()) {
        "木", "WOOD" -> colors.elementWood
        "火", "FIRE" -> colors.elementFire
        "土", "EARTH" -> colors.elementEarth
        "金", "METAL" -> colors.elementMetal
        "水", "WATER" -> colors.elementWater
        else -> colors.bronze
    }
}

/** 分析面板：左侧印章字、标题，下接内容。 */
@Composable
internal fun LqDetailPanelContainer(
    title: String,
    glyph: String,
    accentColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The border and the translucent dense-ink fill use the same 4dp rounded shape, so the fill
    // does not spill past the border corners; the 16dp padding is applied after both, so it insets
    // only the content.
    val colors = InkWashTheme.colors
    Column(
        Modifier.fillMaxWidth()
            .border(1.dp, colors.inkWash, RoundedCornerShape(4.dp))
            .background(colors.inkDense.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(28.dp).border(1.dp, accentColor.copy(alpha = 0.6f), RoundedCornerShape(2.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(glyph, color = accentColor, fontWeight = FontWeight.Bold)
            }
            // Inside a Row, a Spacer with only start padding takes up that padding as width, which
            // leaves a 10dp gap between the glyph box and the title.
            Spacer(Modifier.padding(start = 10.dp))
            Text(title, style = MaterialTheme.typography.titleSmall, color = colors.paperNew, fontWeight = FontWeight.Bold)
        }
        // The caller's content is placed below the header row after a 12dp gap, in this Column's
        // scope, so it stacks vertically.
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/** 解读文字框：左侧一道色条。 */
@Composable
internal fun LqInterpretationBox(text: String, accentColor: Color) {
    val colors = InkWashTheme.colors
    // drawBehind comes before padding in the chain, so its size is the whole box; the rectangle
    // keeps that height but is cut to 2dp wide, which draws a bar down the full left edge, behind
    // padded text.
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = colors.paperAged,
        modifier = Modifier.fillMaxWidth()
            .background(accentColor.copy(alpha = 0.06f), RoundedCornerShape(2.dp))
            .drawBehind { drawRect(accentColor.copy(alpha = 0.6f), size = size.copy(width = 2.dp.toPx())) }
            .padding(horizontal = 12.dp, vertical = 10.dp)
    )
}

/** 建议框：以「建议」起首。 */
@Composable
internal fun LqSuggestionBox(text: String, accentColor: Color) {
    val colors = InkWashTheme.colors
    // The fixed "建议" label and the text sit side by side 8dp apart, so long suggestion text wraps
    // beside the label rather than below it.
    Row(
        Modifier.fillMaxWidth()
            .border(1.dp, accentColor.copy(alpha = 0.25f), RoundedCornerShape(2.dp))
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("建议", style = MaterialTheme.typography.labelSmall, color = accentColor, fontWeight = FontWeight.Bold)
        Text(text, style = MaterialTheme.typography.bodySmall, color = colors.paperAged)
    }
}

/** 六亲模块之间的分隔线。 */
@Composable
internal fun LqModuleDivider() {
    // The vertical padding puts 16dp of space above and below the line without changing its 0.5dp
    // thickness.
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 16.dp),
        thickness = 0.5.dp,
        color = InkWashTheme.colors.paperWeathered.copy(alpha = 0.15f)
    )
}

/**
 * 六亲星卡（配偶、母亲、子女）：加载中、出错可重试；有解读时显示星的五行、总体评价，
 * 点「展开详情」显示各分节。
 */
@Composable
internal fun LqStarCard(
    tabTitle: String,
    analysisType: String?,
    dayMaster: DwpDayMaster?,
    starElement: String?,
    personalReading: LqSelfAnalysis?,
    overallEvaluation: LqOverallEval?,
    evaluationRows: List<Pair<String, String>>,
    marriageTime: LqDayunGrave?,
    cycleProsperity: LqDayunProsper?,
    charmAssessment: FemaleTenStemPoetryData? = null,
    uniquenessAnalysis: SpouseStarUniquenessData? = null,
    antidoteAnalysis: SpouseStarDiaoHouData? = null,
    relationshipSummary: LoveMarriageSummaryData? = null,
    strengthFlags: WealthStrengthFlags? = null,
    childrenSummary: ChildrenSummaryData? = null,
    glyph: String,
    isLoading: Boolean,
    error: String?,
    onRetry: () -> Unit,
) {
    val colors = InkWashTheme.colors
    // The star's element sets the accent for the glyph border, the score line, the dot and every
    // section below, so a null or unknown element gives a bronze card throughout.
    val accentColor = lqElementColor(starElement)
    // The branches are checked in order: loading beats error, so an error that is still loading
    // shows only the loading view. When both personalReading and overallEvaluation are null the
    // card renders nothing, even if other data such as marriageTime is present.
    when {
        isLoading -> AnalysisLoading(tabTitle)
        error != null -> AnalysisError(tabTitle, error, onRetry)
        personalReading == null && overallEvaluation == null -> Unit
        else -> LqDetailPanelContainer(tabTitle, glyph, accentColor) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Canvas(Modifier.size(10.dp), onDraw = lqStarCardCircleDraw(accentColor))
                // Null parts are dropped before joining. For example starElement "木", a day master
                // with stem "甲" and element "木", and a null analysisType give "星五行 木 · 日主 甲木". A
                // day master with a null element shows the stem alone.
                Text(
                    listOfNotNull(
                        starElement?.let { "星五行 $it" },
                        dayMaster?.stem?.let { "日主 $it${dayMaster.element.orEmpty()}" },
                        analysisType,
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.labelMedium,
                    color = colors.paperAged
                )
            }
            overallEvaluation?.let { eval ->
                Spacer(Modifier.height(10.dp))
                // With level "中上" and totalScore 72 this reads "中上 · 72 分"; if both are null the
                // text is empty but still takes its line.
                Text(
                    listOfNotNull(eval.level, eval.totalScore?.let { "$it 分" }).joinToString(" · "),
                    style = MaterialTheme.typography.titleMedium,
                    color = accentColor,
                    fontWeight = FontWeight.Bold
                )
                // evaluationRows appear only inside this block, so they are hidden whenever
                // overallEvaluation is null. Each label gets 30% of the width and each value 70%.
                evaluationRows.forEach { (label, value) ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                        Text(label, style = MaterialTheme.typography.labelSmall, color = colors.paperWeathered, modifier = Modifier.weight(0.3f))
                        Text(value, style = MaterialTheme.typography.bodySmall, color = colors.paperAged, modifier = Modifier.weight(0.7f))
                    }
                }
                // Blank suggestions are skipped as well as null ones, so an empty string does not
                // draw an empty box.
                eval.suggestion?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(8.dp))
                    LqSuggestionBox(it, accentColor)
                }
            }
            // The expanded flag lives in the composition at this point, so it starts collapsed. It
            // is lost whenever the card switches to the loading, error or empty branch and then
            // comes back.
            val detailExpanded = remember { mutableStateOf(false) }
            Spacer(Modifier.height(8.dp))
            // The label and the visibility below both read the same state object, and the click
            // handler is built from it, so one tap flips the label and the detail area together.
            Text(
                if (detailExpanded.value) "收起详情" else "展开详情",
                style = MaterialTheme.typography.labelMedium,
                color = colors.bronze,
                modifier = Modifier
                    .clickable(onClick = lqStarCardDetailToggle(detailExpanded))
                    .semantics(properties = ExpandableRoleButton)
                    .padding(vertical = 6.dp)
            )
            // AnimatedVisibility keeps the sections out of the layout while collapsed and animates
            // their entry and exit when the flag changes.
            AnimatedVisibility(visible = detailExpanded.value) {
                // A missing strengthFlags is replaced with one whose four fields are all null, so
                // the sections always get a non-null value. The built sections function is then
                // called with the current receiver.
                LqStarCardSectionsLambda(
                    selfAnalysis = personalReading,
                    spouseStarUniqueness = uniquenessAnalysis,
                    spouseStarDiaoHou = antidoteAnalysis,
                    graveData = marriageTime,
                    prosperData = cycleProsperity,
                    childrenSummary = childrenSummary,
                    loveMarriageSummary = relationshipSummary,
                    femalePoetry = charmAssessment,
                    accentColor = accentColor,
                    wealthStrengthFlags = strengthFlags ?: WealthStrengthFlags(null, null, null, null),
                    colors = colors,
                )(this)
            }
        }
    }
}

/** 星的旺衰：强弱与得分条、得地得势、落位十神与解读。 */
@Composable
internal fun LqSelfAnalysisSection(selfAnalysis: LqSelfAnalysis, accentColor: Color, wealthStrengthFlags: WealthStrengthFlags) {
    val colors = InkWashTheme.colors
    // A null score counts as 0, and the score is read out of 100: 65 gives 0.65, and 150 is
    // clamped to 1. The animated value eases to a new target whenever the score changes.
    val progress = animateFloatAsState(((selfAnalysis.strengthScore ?: 0) / 100f).coerceIn(0f, 1f), label = "lqStrength")
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            "星势 ${selfAnalysis.strengthLevel.orEmpty()} ${selfAnalysis.strengthScore?.let { "$it/100" }.orEmpty()}",
            style = MaterialTheme.typography.labelMedium,
            color = colors.paperAged
        )
        // The State object is passed in rather than its current value, so the drawing can read the
        // animated progress as it changes.
        Canvas(Modifier.fillMaxWidth().height(8.dp), onDraw = lqSelfAnalysisProgressDraw(accentColor, progress))
        // "得地" and "得势" appear if either the analysis or the wealth flags mark them true. "得令" and
        // "身弱" come only from the wealth flags, so with all-null flags only the first two can
        // show.
        val flags = listOfNotNull(
            "得地".takeIf { selfAnalysis.isDeDi == true || wealthStrengthFlags.isDeDi == true },
            "得势".takeIf { selfAnalysis.isDeShi == true || wealthStrengthFlags.isDeShi == true },
            "得令".takeIf { wealthStrengthFlags.isDeLing == true },
            "身弱".takeIf { wealthStrengthFlags.isShenRuo == true },
        )
        if (flags.isNotEmpty()) {
            Text(flags.joinToString(" · "), style = MaterialTheme.typography.labelSmall, color = accentColor)
        }
        // Each position becomes one line. For example position "年干", stemOrBranch "丁", tenGod
        // "正财", not hidden and no interpretation give "年干 丁（正财）". A hidden one adds " 藏", and an
        // interpretation adds "：" and the text.
        selfAnalysis.starPositions.orEmpty().forEach { pos ->
            Text(
                "${pos.position.orEmpty()} ${pos.stemOrBranch.orEmpty()}${pos.tenGod?.let { "（$it）" }.orEmpty()}" +
                    (if (pos.isHidden == true) " 藏" else "") + (pos.interpretation?.let { "：$it" }.orEmpty()),
                style = MaterialTheme.typography.bodySmall,
                color = colors.paperAged
            )
        }
        // Only the non-null values of these three fields are shown, each on its own line in this
        // order, in the dimmer weathered color.
        listOfNotNull(selfAnalysis.childrenCountEstimate, selfAnalysis.motherBondLevel, selfAnalysis.motherStatus).forEach {
            Text(it, style = MaterialTheme.typography.bodySmall, color = colors.paperWeathered)
        }
        selfAnalysis.interpretation?.takeIf { it.isNotBlank() }?.let { LqInterpretationBox(it, accentColor) }
    }
}

/** 配偶星是否唯一、纯杂与稳定。 */
@Composable
internal fun SpouseStarUniquenessSection(data: SpouseStarUniquenessData, accentColor: Color) {
    val colors = InkWashTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Any value other than true, null included, gives "配偶星不唯一". A count of 2 adds "2 见", and
        // null name, purity and stability parts are dropped.
        Text(
            listOfNotNull(
                if (data.isUnique == true) "配偶星唯一" else "配偶星不唯一",
                data.spouseStarName, data.spouseStarCount?.let { "$it 见" }, data.purityLevel, data.stabilityIndicator,
            ).joinToString(" · "),
            style = MaterialTheme.typography.labelMedium,
            color = accentColor
        )
        // The interpretation is shown whenever it is non-null, and each suggestion in the list
        // gets its own box in list order.
        data.interpretation?.let { LqInterpretationBox(it, accentColor) }
        data.suggestions.orEmpty().forEach { LqSuggestionBox(it, accentColor) }
    }
}

/** 配偶星与调候：出生季节、调候用神与其对婚姻的影响。 */
@Composable
internal fun SpouseStarDiaoHouSection(data: SpouseStarDiaoHouData, accentColor: Color) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            listOfNotNull(
                data.birthSeason?.let { "生于$it" },
                data.diaoHouElement?.let { "调候用$it" },
                when {
                    data.needsWarming == true -> "需暖局"
                    data.needsCooling == true -> "需润局"
                    else -> null
                },
                if (data.hasDiaoHou == true) "配偶星为调候用神" else null,
            ).joinToString(" · "),
            style = MaterialTheme.typography.labelMedium,
            color = accentColor
        )
        // The climate impact and the general interpretation get separate boxes, with impact first,
        // and each is skipped only when null.
        data.marriageClimateImpact?.let { LqInterpretationBox(it, accentColor) }
        data.interpretation?.let { LqInterpretationBox(it, accentColor) }
        data.suggestions.orEmpty().forEach { LqSuggestionBox(it, accentColor) }
    }
}

/** 大运中的墓库（配偶、母亲）或长生（子女）：逐运列出。 */
@Composable
internal fun LqDayunEventSection(
    title: String,
    hasEvent: Boolean?,
    count: Int?,
    type: String?,
    details: List<LqDayunDetail>?,
    interpretation: String?,
    accentColor: Color,
    highlightColor: Color,
) {
    val colors = InkWashTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A null count reads as 0 when hasEvent is true, while false or null hasEvent shows "无".
        // For example title "墓库", hasEvent true, count 2 and type "X" give "墓库 2 运 · X".
        Text(
            "$title ${if (hasEvent == true) "${count ?: 0} 运" else "无"}${type?.let { " · $it" }.orEmpty()}",
            style = MaterialTheme.typography.labelMedium,
            color = colors.paperAged
        )
        details.orEmpty().forEach { d ->
            val hit = d.isGrave == true || d.isProsper == true
            Text(
                "${d.dayunName.orEmpty()}（${d.startAge ?: "?"}–${d.endAge ?: "?"}岁）" +
                    (d.graveType ?: d.prosperReason)?.let { " $it" }.orEmpty() +
                    d.interpretation?.let { "：$it" }.orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                color = if (hit) highlightColor else colors.paperWeathered
            )
        }
        interpretation?.let { LqInterpretationBox(it, accentColor) }
    }
}

/** 女命十天干诗评。 */
@Composable
internal fun LqFemalePoetrySection(data: FemaleTenStemPoetryData) {
    val colors = InkWashTheme.colors
    // The accent comes from the data's own day element rather than from the caller, so this
    // section can differ in color from the rest of the card.
    val accent = lqElementColor(data.dayElement)
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            listOfNotNull(data.dayStem?.let { "${it}日" }, data.husbandStar?.chineseName?.let { "夫星$it" }).joinToString(" · "),
            style = MaterialTheme.typography.labelMedium,
            color = accent
        )
        data.poetryText?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = colors.paperNew, fontWeight = FontWeight.Medium)
        }
        // Score, key factors and suggestions appear only when the analysis object exists; each key
        // factor is a bullet line, and each suggestion a box in the day-element color.
        data.analysis?.let { a ->
            Text(
                listOfNotNull(a.marriageFortune, a.stabilityLevel, a.score?.let { "$it 分" }).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = colors.paperAged
            )
            a.keyFactors.orEmpty().forEach { Text("· $it", style = MaterialTheme.typography.bodySmall, color = colors.paperWeathered) }
            a.suggestions.orEmpty().forEach { LqSuggestionBox(it, accent) }
        }
    }
}

/** 感情现状：总评、利弊因素、时机与建议。 */
@Composable
internal fun LoveMarriageCurrentStatusPanel(summary: LoveMarriageSummaryData, accentColor: Color) {
    val colors = InkWashTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // With level and score both null, the header is "感情状况 " with nothing after it.
        Text(
            "感情状况 ${listOfNotNull(summary.overallLevel, summary.score?.let { "$it 分" }).joinToString(" · ")}",
            style = MaterialTheme.typography.labelMedium,
            color = accentColor
        )
        // The factor display between the header and the timing box is built by
        // LoveMarriageStatusPanelContent from the summary and theme colors.
        LoveMarriageStatusPanelContent(summary, colors)
        summary.timingAnalysis?.let { LqInterpretationBox(it, accentColor) }
        summary.suggestion?.let { LqSuggestionBox(it, accentColor) }
    }
}

/** 子女现状：总评、利弊因素、时机与建议。 */
@Composable
internal fun ChildrenCurrentStatusPanel(summary: ChildrenSummaryData, accentColor: Color) {
    val colors = InkWashTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            "子女状况 ${listOfNotNull(summary.overallLevel, summary.score?.let { "$it 分" }).joinToString(" · ")}",
            style = MaterialTheme.typography.labelMedium,
            color = accentColor
        )
        // The call returns a function, and the trailing () invokes it here so its content is
        // emitted between the header and the timing box.
        ChildrenCurrentStatusPanelContent(summary, colors)()
        summary.timingAnalysis?.let { LqInterpretationBox(it, accentColor) }
        summary.suggestion?.let { LqSuggestionBox(it, accentColor) }
    }
}

/** An analysis still loading: its title and a line saying so. */
@Composable
internal fun AnalysisLoading(title: String) {
    val colors = InkWashTheme.colors
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, color = colors.paperAged)
        // The title is repeated in the loading line, so "配偶" gives "配偶加载中…".
        Text("${title}加载中…", style = MaterialTheme.typography.bodySmall, color = colors.paperWeathered)
    }
}

/** A failed analysis: its title, the error and a retry button. */
@Composable
internal fun AnalysisError(title: String, error: String, onRetry: () -> Unit) {
    val colors = InkWashTheme.colors
    Row(
        Modifier.fillMaxWidth()
            .border(1.dp, colors.cinnabar.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the title and error all the width that remains, which pushes the retry
        // label to the right end of the row.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall, color = colors.paperAged)
            Text(error, style = MaterialTheme.typography.bodySmall, color = colors.cinnabar)
        }
        // Only the "重试" text is clickable; tapping it calls onRetry directly, and the card leaves
        // the error view only once the caller changes isLoading or error.
        Text(
            "重试",
            color = colors.bronze,
            modifier = Modifier.clickable(onClick = onRetry).padding(8.dp)
        )
    }
}
