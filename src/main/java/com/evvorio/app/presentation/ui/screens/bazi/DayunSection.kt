/*
 * Draws a horizontal strip of luck periods (dayuns), each showing its start age and up to two
 * shen-sha names. Below it sit the yearly pillars (liunians) of the selected period and a chart of
 * element proportions per year. The caller owns the selection through selectedIndex and
 * onDayunSelected. DayunSection gets the yearly pillars from BaziCalculator and looks up shen-sha
 * data by period name and then by year. Tapping a year stores it in detailLiunian, which shows
 * LiunianShenShaDialog until it is dismissed, and both strips scroll toward the entry that
 * contains the current calendar year.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.domain.model.ApiDayunShenShaData
import com.evvorio.app.domain.model.DayunData
import com.evvorio.app.domain.model.DayunShenShaMatch
import com.evvorio.app.domain.model.Liunian
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.presentation.ui.components.EdgeFadeHint
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import java.time.LocalDate

/** 大运选择条 + 所选大运的流年展开（点击流年弹出神煞详情）。 */
@Composable
fun DayunSection(
    dayunData: DayunData,
    selectedIndex: Int,
    onDayunSelected: (Int) -> Unit,
    birthYear: Int,
    shenShaData: ApiDayunShenShaData? = null
) {
    // The calculator is remembered so one instance lasts across recompositions; it is used only
    // inside the Crossfade below to build the yearly pillars.
    val coordCalc = remember { BaziCalculator() }
    val colors = InkWashTheme.colors

    // The API entry is matched to the selected period by name, not by position. If no entry has
    // that name, this is null and every year in the lower strip shows no matches.
    val selectedApiDayun = shenShaData?.dayuns?.find { it.name == dayunData.dayuns.getOrNull(selectedIndex)?.name }
    // Holds the tapped year together with its shen-sha matches. A non-null value shows the dialog
    // at the end of this function, and onDismiss clears it back to null.
    var detailLiunian by remember { mutableStateOf<Pair<Liunian, List<DayunShenShaMatch>>?>(null) }
    // Read once and remembered, so the year stays fixed for as long as this composable stays in
    // the composition.
    val currentYear = remember { LocalDate.now().year }

    LqDetailPanelContainer(
        "大运流年",
        "运",
        InkWashTheme.colors.bronze
    ) {
            Text(
                "大运",
                style = MaterialTheme.typography.labelMedium,
                color = InkWashTheme.colors.paperAged
            )
            Spacer(modifier = Modifier.height(8.dp))

            val scrollState = rememberScrollState()
            val density = LocalDensity.current
            // Keyed on the period list and birth year, so new chart data first jumps back to the
            // start and then moves toward the period covering the current year.
            LaunchedEffect(dayunData.dayuns, birthYear) {
                scrollState.scrollTo(0)
                // A period covers birthYear + startAge through nine years later, inclusive. For
                // example, birth year 1990 with startAge 8 covers 1998..2007, and -1 means no
                // period contains the current year.
                val targetIndex =
                    dayunData.dayuns.indexOfFirst { d ->
                        currentYear in (birthYear + d.startAge)..(birthYear + d.startAge + 9)
                    }
                // Index 0 is already in view and -1 has no target, so both stay at offset 0. The
                // distance assumes each chip plus its gap takes 46dp; at index 3 and density 2.0
                // that is 138dp, or 276px.
                if (targetIndex > 0) {
                    val distPx = with(density) { (targetIndex * 46).dp.toPx().toInt() }
                    scrollState.animateScrollTo(distPx)
                }
            }
            Box(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                dayunData.dayuns.forEachIndexed { index, dayun ->
                    val isSelected = index == selectedIndex
                    val stemColor = fiveElementColor(dayun.stem.element, colors)
                    val branchColor = fiveElementColor(dayun.branch.element, colors)
                    val dayunStartYear = birthYear + dayun.startAge
                    // Uses the same inclusive range as the scroll target above, so the highlighted
                    // chip and the scrolled-to chip agree.
                    val isCurrentDayun = currentYear in dayunStartYear..(dayunStartYear + 9)
                    // Each chip finds its own API entry by name, separately from selectedApiDayun,
                    // so every chip can show its own shen-sha names whether or not it is selected.
                    val apiDayun = shenShaData?.dayuns?.find { it.name == dayun.name }
                    val dayunShenSha = apiDayun?.shenShaMatches ?: emptyList()
                    // The selected chip gets a border in its branch colour and a tinted fill. Only
                    // an unselected current period gets the cinnabar border, so selection wins
                    // when both apply.
                    Box(
                        modifier = Modifier
                            .widthIn(min = 36.dp)
                            .then(
                                if (isSelected) Modifier.border(1.dp, branchColor.copy(alpha = 0.6f), RoundedCornerShape(2.dp))
                                else if (isCurrentDayun) Modifier.border(1.dp, colors.cinnabar.copy(alpha = 0.45f), RoundedCornerShape(2.dp))
                                else Modifier
                            )
                            .clip(RoundedCornerShape(2.dp))
                            .background(
                                if (isSelected) branchColor.copy(alpha = 0.15f) else Color.Transparent,
                                RoundedCornerShape(2.dp)
                            )
                            .clickable { onDayunSelected(index) }
                            .padding(horizontal = 4.dp, vertical = 6.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                dayun.stem.chinese,
                                style = MaterialTheme.typography.labelMedium,
                                color = stemColor,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                dayun.branch.chinese,
                                style = MaterialTheme.typography.labelMedium,
                                color = branchColor,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The start age is followed by "·今" only for the period that contains the
                        // current year, and that label is also drawn in cinnabar.
                        Text(
                            "${dayun.startAge}岁${if (isCurrentDayun) "·今" else ""}",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (isCurrentDayun) colors.cinnabar else
                                InkWashTheme.colors.paperWeathered
                        )
                        // At most two names are drawn to keep chips compact, and a null name shows
                        // as an empty line.
                        dayunShenSha.take(2).forEach { match ->
                            Text(
                                match.shenShaName ?: "",
                                style = MaterialTheme.typography.labelSmall,
                                color = if (match.isAuspicious) colors.bronze else colors.inkHeavy,
                                fontSize = 9.sp
                            )
                        }
                        // The leftover count follows the two names; for example, 5 matches show
                        // two names and then "+3".
                        if (dayunShenSha.size > 2) {
                            Text(
                                "+${dayunShenSha.size - 2}",
                                style = MaterialTheme.typography.labelSmall,
                                color = InkWashTheme.colors.paperWeathered,
                                fontSize = 9.sp
                            )
                        }
                        }  // Column
                    }  // Box
                }
            }
            // Drawn in the same Box after the Row so it layers over the strip. It is given the
            // strip's scroll state.
            EdgeFadeHint(scrollState)
            }  // Box

            Spacer(modifier = Modifier.height(16.dp))

            // 按所选大运切换流年内容，200ms 淡入淡出
            Crossfade(
                targetState = selectedIndex,
                animationSpec = tween(200),
                label = "liunianSwitch"
            ) { index ->
                val currentDayun = dayunData.dayuns.getOrNull(index)
                if (currentDayun != null) {
                    // Not remembered, so the year list is rebuilt from the calculator whenever
                    // this content recomposes.
                    val liunians = coordCalc.calculateLiuniansForDayun(currentDayun, birthYear)
                    // Stays -1 when the current year is outside the period. The effect below then
                    // resets the strip to the start.
                    val currentLiunianIndex = liunians.indexOfFirst { it.year == currentYear }

                    // Created inside the Crossfade content, so each shown period gets its own
                    // scroll position.
                    val liunianScrollState = rememberScrollState()
                    // Keyed on startAge so switching periods re-runs the scroll. For example,
                    // index 4 scrolls by 4 × 46 = 184dp, while index 0 or -1 scrolls back to 0.
                    LaunchedEffect(currentDayun.startAge) {
                        if (currentLiunianIndex > 0) {
                            val distPx = with(density) { (currentLiunianIndex * 46).dp.toPx().toInt() }
                            liunianScrollState.animateScrollTo(distPx)
                        } else {
                            liunianScrollState.scrollTo(0)
                        }
                    }
                    Column {
                        Box(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .horizontalScroll(liunianScrollState),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            liunians.forEach { liunian ->
                                val isCurrent = liunian.year == currentYear
                                // Shen-sha for a year come from the selected period's API entry,
                                // matched by year number. A missing entry or missing year gives an
                                // empty list, and the dialog then shows "无".
                                val allShenShaMatches =
                                    selectedApiDayun?.liunians?.find {
                                        it.year == liunian.year
                                    }?.shenShaMatches ?: emptyList()
                                Column(
                                    modifier = Modifier
                                        .widthIn(min = 36.dp)
                                        .then(
                                            if (isCurrent) Modifier.border(1.dp, colors.cinnabar.copy(alpha = 0.45f), RoundedCornerShape(2.dp))
                                            else Modifier
                                        )
                                        .clip(RoundedCornerShape(2.dp))
                                        .clickable { detailLiunian = liunian to allShenShaMatches }
                                        .padding(horizontal = 4.dp, vertical = 6.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Row(horizontalArrangement = Arrangement.Center) {
                                        Text(
                                            liunian.stem.chinese,
                                            style = MaterialTheme.typography.labelMedium,
                                            color = fiveElementColor(liunian.stem.element, colors),
                                            fontWeight = FontWeight.Bold
                                        )
                                        Text(
                                            liunian.branch.chinese,
                                            style = MaterialTheme.typography.labelMedium,
                                            color = fiveElementColor(liunian.branch.element, colors),
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                    Text(
                                        "${liunian.year}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = if (isCurrent) colors.cinnabar else colors.paperWeathered
                                    )
                                }
                            }
                        }
                        EdgeFadeHint(liunianScrollState)
                        }  // Box
                        Spacer(modifier = Modifier.height(16.dp))

                        // === 五行趋势 ===
                        LiunianElementsChart(liunians)
                    }
                }
            }
    }

    // 流年神煞详情浮层
    val detail = detailLiunian
    // A delegated var cannot be smart-cast, so it is copied into the local detail before the null
    // check and destructuring.
    if (detail != null) {
        val (liunianData, matches) = detail
        LiunianShenShaDialog(
            liunian = liunianData,
            matches = matches,
            onDismiss = { detailLiunian = null }
        )
    }
}

/**
 * Shows a modal dialog headed by the year's name and number, then one line per shen-sha type
 * listing the names of that type. When there are no matches, it shows "无" instead. Dismissing
 * through the dialog calls onDismiss, and the caller clears its state with it.
 */
@Composable
private fun LiunianShenShaDialog(
    liunian: Liunian,
    matches: List<DayunShenShaMatch>,
    onDismiss: () -> Unit
) {
    val colors = InkWashTheme.colors
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(4.dp),
            color = colors.inkMedium
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    "流年 ${liunian.name} · ${liunian.year}年",
                    fontWeight = FontWeight.Bold,
                    color = colors.inkHeavy
                )
                Spacer(Modifier.height(8.dp))

                // groupBy keeps types in the order they first appear in matches, so the lines
                // follow the order of the input list.
                val groups = matches.groupBy { it.shenShaType }

                // Known type keys are shown with Chinese labels; any other key is printed as it
                // is. Names within a type are joined with "、", and a null name adds an empty
                // entry.
                groups.forEach { (type, list) ->
                    val typeName = when (type) {
                        "tianyi_guiren" -> "天乙贵人"
                        "wenchang_guiren" -> "文昌贵人"
                        "taohua" -> "桃花"
                        "yangren" -> "羊刃"
                        "jiesha" -> "劫煞"
                        "hongyan" -> "红艳"
                        "lushen" -> "禄神"
                        "kongwang" -> "空亡"
                        else -> type
                    }
                    Text(
                        "$typeName: ${list.joinToString("、") { it.shenShaName ?: "" }}",
                        color = colors.bronze,
                        fontSize = 12.sp,
                        lineHeight = 20.sp
                    )
                }
                // With no matches the groups map is empty, so this placeholder is the only line
                // under the heading.
                if (matches.isEmpty()) {
                    Text("无", color = InkWashTheme.colors.paperWeathered)
                }
            }
        }
    }
}

/**
 * 流年五行趋势：顶部五行图例，下方每个流年一行，
 * 按天干与地支藏干的五行计数画出比例条。
 */
@Composable
private fun LiunianElementsChart(liunians: List<Liunian>) {
    // An empty list draws nothing at all, not even the heading.
    if (liunians.isEmpty()) return

    Column(horizontalAlignment = Alignment.Start) {
        Text(
            "五行趋势",
            style = MaterialTheme.typography.labelMedium,
            color = InkWashTheme.colors.paperAged
        )
        Spacer(modifier = Modifier.height(8.dp))

        // elements, elementColors and elementLabels are parallel lists read by the same index i,
        // so their orders must stay aligned.
        val elements = listOf(Element.WOOD, Element.FIRE, Element.EARTH, Element.METAL, Element.WATER)
        val elementColors =
            listOf(
                InkWashTheme.colors.elementWood,
                InkWashTheme.colors.elementFire,
                InkWashTheme.colors.elementEarth,
                InkWashTheme.colors.elementMetal,
                InkWashTheme.colors.elementWater
            )
        val elementLabels = listOf("木", "火", "土", "金", "水")

        // 预计算各年五行分布
        val yearDists =
            remember(liunians) {
                // Each year counts the stem's element once, plus each hidden stem of the branch by
                // its element. For example, a fire stem whose branch hides earth, fire and metal
                // gives WOOD..WATER counts [0, 2, 1, 1, 0].
                liunians.map { l ->
                    val counts =
                        elements.map { e ->
                            var c = 0
                            if (l.stem.element ==
                                e
                            ) {
                                c++
                            }
                            c += l.branch.hiddenStems.count { stem -> stem.element == e }
                            c
                        }
                    // Each Triple holds the stem-plus-branch text for the row label, the five
                    // counts in elements order, and the year for the right-hand column.
                    Triple(l.stem.chinese + l.branch.chinese, counts, l.year)
                }
            }

        // 元素图例行（顶部）
        Row(
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The legend draws one swatch and label per element in the same order as the bars
            // below, so colours read consistently.
            elements.forEachIndexed { i, _ ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier =
                            Modifier
                                .size(8.dp)
                                .background(elementColors[i], RoundedCornerShape(2.dp))
                    )
                    Text(
                        elementLabels[i],
                        style = MaterialTheme.typography.labelSmall,
                        color = InkWashTheme.colors.paperAged
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))

        yearDists.forEach { (ganzhi, counts, year) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row label and the year text have fixed widths of 36dp and 40dp, so the
                // weighted bar between them takes the rest and all rows keep their bars aligned.
                Text(
                    ganzhi,
                    style = MaterialTheme.typography.labelSmall,
                    color = InkWashTheme.colors.paperAged,
                    modifier = Modifier.width(36.dp)
                )
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(16.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // At least 1, so a year with no counts divides safely and draws an empty bar.
                    // With counts [0, 2, 1, 1, 0], total is 4 and the weights are 0.5, 0.25 and
                    // 0.25.
                    val total = counts.sum().coerceAtLeast(1)
                    elements.forEachIndexed { i, _ ->
                        val proportion = counts[i].toFloat() / total
                        // Zero shares are skipped because Compose's weight modifier rejects a
                        // weight that is not greater than zero. Only elements that are present get
                        // a segment.
                        if (proportion > 0) {
                            Box(
                                modifier =
                                    Modifier
                                        .weight(proportion)
                                        .fillMaxHeight()
                                        .background(elementColors[i])
                            )
                        }
                    }
                }
                Text(
                    "$year",
                    style = MaterialTheme.typography.labelSmall,
                    color = InkWashTheme.colors.paperWeathered,
                    modifier = Modifier.width(40.dp),
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
