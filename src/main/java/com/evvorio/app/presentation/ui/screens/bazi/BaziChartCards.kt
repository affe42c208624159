/*
 * Draws the chart screen's cards in Compose: the four pillars, the day master, the five-element
 * tally, the ten-god counts and the shen-sha groups with their twelve-branch direction chart.
 * Every card reads InkWashTheme.colors and maps elements to ink through fiveElementColor, so
 * pillar glyphs, bars and labels share one palette. Only two cards keep state of their own: a
 * pillar card's fade-in progress, keyed on its pillar, and the shen-sha card's selected item,
 * keyed on its result. The day master, five-element, ten-god and shen-sha cards all wrap their
 * content in LqDetailPanelContainer with a title, a header glyph and an accent color.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.domain.model.FiveElementsBalance
import com.evvorio.app.domain.model.Pillar
import com.evvorio.app.domain.model.ShenSha
import com.evvorio.app.domain.model.ShenShaMapItem
import com.evvorio.app.domain.model.ShenShaResult
import com.evvorio.app.domain.model.ShenShaRules
import com.evvorio.app.domain.model.Stem
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.TenGod
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay

/** 五行对应的墨色。 */
internal fun fiveElementColor(element: Element, colors: InkWashColors): Color = when (element) {
    // The when names all five elements without an else, so adding an Element entry stops
    // compilation here until it is given a color.
    Element.WOOD -> colors.elementWood
    Element.FIRE -> colors.elementFire
    Element.EARTH -> colors.elementEarth
    Element.METAL -> colors.elementMetal
    Element.WATER -> colors.elementWater
}

/** 四柱之一：天干、地支（按五行着色）与其对日主的十神，按 [animationDelay] 毫秒错开淡入。 */
@Composable
fun PillarWithTenGodCard(
    modifier: Modifier = Modifier,
    pillar: Pillar,
    label: String,
    animationDelay: Int,
    isDayMaster: Boolean,
    dayMaster: Stem,
) {
    val colors = InkWashTheme.colors
    // Keyed on the pillar, so a new pillar gets a fresh Animatable at 0 and the card fades in
    // again instead of keeping the old progress.
    val reveal = remember(pillar) { Animatable(0f) }
    LaunchedEffect(pillar) {
        // The delay staggers the cards: given delays of 0, 100, 200 and 300 ms, the four pillars
        // start one after another, and each then takes 300 ms to reach full opacity.
        delay(animationDelay.toLong())
        reveal.animateTo(1f, tween(300, easing = FastOutSlowInEasing))
    }
    // 日柱天干即日主本身，不论十神
    val tenGodLabel = if (isDayMaster) "日主" else BaziCalculator().calculateTenGod(pillar.stem, dayMaster).chinese
    // Alpha runs from 0.3 to 1.0 as reveal goes from 0 to 1, so a card still waiting on its delay
    // is dim but never invisible. The horizontal padding sits outside the frame and the vertical
    // padding inside it, so swapping them would change the gap between cards rather than the space
    // around the glyphs.
    Column(
        modifier = modifier
            .alpha(0.3f + 0.7f * reveal.value)
            .padding(horizontal = 4.dp)
            .pillarFrame(if (isDayMaster) colors.cinnabar.copy(alpha = 0.5f) else colors.inkWash)
            .padding(vertical = 10.dp)
            .semantics(mergeDescendants = true) {
                // With mergeDescendants the column becomes one accessibility node described by the
                // label plus the stem and branch glyphs, e.g. a label 年柱 with 甲 and 子 gives "年柱
                // 甲子".
                contentDescription = "$label ${pillar.stem.chinese}${pillar.branch.chinese}"
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = colors.paperWeathered)
        Spacer(Modifier.height(4.dp))
        Text(
            tenGodLabel,
            style = MaterialTheme.typography.labelSmall,
            color = if (isDayMaster) colors.cinnabar else colors.bronze
        )
        Spacer(Modifier.height(6.dp))
        // Stem and branch are each colored by their own element, so a pillar whose stem and branch
        // differ in element shows two colors.
        Text(
            pillar.stem.chinese,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            color = fiveElementColor(pillar.stem.element, colors)
        )
        Text(
            pillar.branch.chinese,
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold,
            color = fiveElementColor(pillar.branch.element, colors)
        )
        Spacer(Modifier.height(4.dp))
        // Hidden stems are joined with no separator, so a branch with three hidden stems shows a
        // three-character line, and an empty list leaves an empty text.
        Text(
            pillar.branch.hiddenStems.joinToString("") { it.chinese },
            style = MaterialTheme.typography.labelSmall,
            color = colors.paperWeathered
        )
    }
}

/** A 1dp rounded outline, the pillar cards' frame. */
private fun Modifier.pillarFrame(borderColor: Color): Modifier =
    border(1.dp, borderColor, RoundedCornerShape(2.dp))

/** 日主：天干、五行与阴阳。 */
@Composable
fun DayMasterCard(dayMaster: Stem) {
    val colors = InkWashTheme.colors
    val elementColor = fiveElementColor(dayMaster.element, colors)
    // The panel header shows the day master stem itself, tinted with its element's color.
    LqDetailPanelContainer("日主", dayMaster.chinese, elementColor) {
        // Yin or yang is read from the enum constant's name: only a name of exactly YANG prints 阳,
        // and every other name prints 阴.
        Text(
            "日主${dayMaster.chinese}，属${if (dayMaster.yinyang.name == "YANG") "阳" else "阴"}${dayMaster.element.chinese}",
            style = MaterialTheme.typography.bodyMedium,
            color = colors.paperNew
        )
    }
}

/** 五行力量：每行一个五行，比例条按其在四柱（含藏干）中的个数。 */
@Composable
fun FiveElementsCard(fiveElements: FiveElementsBalance) {
    val colors = InkWashTheme.colors
    // Clamping to at least 1 keeps the bar fractions defined when every count is zero; in that
    // case no filled bar is drawn at all.
    val total = fiveElements.getTotal().coerceAtLeast(1)
    LqDetailPanelContainer("五行力量", "行", colors.bronze) {
        // Rows follow Element.entries order, not strength order.
        Element.entries.forEach { element ->
            val count = fiveElements.elementCount(element)
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(element.chinese, color = fiveElementColor(element, colors), modifier = Modifier.width(24.dp))
                // The track takes the row's remaining width, and the filled bar inside covers
                // count / total of it, e.g. a count of 3 out of 8 fills 0.375 of the track.
                Box(
                    Modifier.weight(1f).height(8.dp)
                        .background(colors.inkLight, RoundedCornerShape(4.dp))
                ) {
                    // A zero count draws no filled box, leaving only the grey track.
                    if (count > 0) {
                        Box(
                            Modifier.fillMaxWidth(count.toFloat() / total).fillMaxHeight()
                                .background(fiveElementColor(element, colors), RoundedCornerShape(4.dp))
                        )
                    }
                }
                Text(
                    "$count",
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.paperAged,
                    modifier = Modifier.width(28.dp).padding(start = 8.dp)
                )
            }
        }
        // 缺失的五行单独点出
        val missing = Element.entries.filter { fiveElements.elementCount(it) == 0 }
        // The red line appears only when at least one element has a zero count, and it lists the
        // missing elements' glyphs with no separator, in Element.entries order.
        if (missing.isNotEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text(
                "五行缺${missing.joinToString("") { it.chinese }}",
                style = MaterialTheme.typography.labelSmall,
                color = colors.cinnabar
            )
        }
    }
}

/** 十神分布：出现次数从多到少。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TenGodsCard(tenGods: List<TenGod>) {
    val colors = InkWashTheme.colors
    // Counts come from TenGodsGrouping and are ordered from most to least frequent;
    // sortedByDescending is stable, so gods with equal counts keep the order the grouping gave.
    val counts = TenGodsGrouping(tenGods).eachCount().entries.sortedByDescending { it.value }
    LqDetailPanelContainer("十神分布", "神", colors.bronze) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each chip shows the god with ×count, e.g. ×3 for one seen three times, and its
            // description beneath; an empty list leaves the FlowRow empty under the title.
            counts.forEach { (god, count) ->
                Column(
                    Modifier.border(1.dp, colors.inkWash, RoundedCornerShape(2.dp)).padding(horizontal = 10.dp, vertical = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("${god.chinese}×$count", color = colors.paperNew, style = MaterialTheme.typography.labelMedium)
                    Text(god.description, color = colors.paperWeathered, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/** 命局神煞：吉神与凶煞两组，点选一项显示其查法。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ShenShaCard(result: ShenShaResult, mapItems: List<ShenShaMapItem>) {
    val colors = InkWashTheme.colors
    // Keyed on result, so a new shen-sha result clears the selection instead of showing details of
    // an item from the previous chart.
    val selected = remember(result) { mutableStateOf<ShenSha?>(null) }
    LqDetailPanelContainer("神煞", "煞", colors.cinnabar) {
        // Auspicious shens come first, then shas; a group with no entries drops its header, chips
        // and trailing spacer together.
        listOf("吉神" to result.shens, "凶煞" to result.shas).forEach { (title, list) ->
            if (list.isNotEmpty()) {
                Text("$title ${list.size}", style = MaterialTheme.typography.labelMedium, color = colors.paperAged)
                Spacer(Modifier.height(6.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each chip's text color follows the item's own isAuspicious flag, not the
                    // group it sits in.
                    list.forEach { shenSha ->
                        Text(
                            "${shenSha.name}·${shenSha.pillar}",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (shenSha.isAuspicious) colors.bronze else colors.cinnabar,
                            modifier = Modifier
                                .border(1.dp, colors.inkWash, RoundedCornerShape(2.dp))
                                .clickable(onClick = SelectShenShaAction(shenSha, selected))
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                        )
                    }
                }
                Spacer(Modifier.height(10.dp))
            }
        }
        // Details appear only after a chip is tapped and stay until another chip is tapped or
        // result changes; the rule text is looked up by the item's type.
        selected.value?.let { shenSha ->
            Text(shenSha.description, style = MaterialTheme.typography.bodySmall, color = colors.paperAged)
            ShenShaRuleText(ShenShaRules.rules[shenSha.type])
        }
        // With no map items the direction chart is left out entirely.
        if (mapItems.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            ShenShaDirectionChart(items = mapItems)
        }
    }
}

/** 神煞方位图：十二地支按方位围成一圈，落有神煞的地支标出其名。 */
@Composable
fun ShenShaDirectionChart(items: List<ShenShaMapItem>) {
    val colors = InkWashTheme.colors
    // Order matters: a branch's index times 30° is its angle on the ring, so these twelve glyphs
    // must stay in this sequence.
    val branches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
    // Items are grouped by their branch string, which must equal one of the glyphs above exactly;
    // an item with any other branch gets no dot but is still listed under the chart.
    val byBranch = items.groupBy { it.branch }
    Column(Modifier.fillMaxWidth()) {
        Text("神煞方位", style = MaterialTheme.typography.labelMedium, color = colors.paperAged)
        Spacer(Modifier.height(6.dp))
        Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.size(180.dp)) {
                drawCircle(colors.inkWash, style = Stroke(1.dp.toPx()))
                // 子在正北（上方），顺时针每支 30°
                branches.forEachIndexed { i, branch ->
                    val angle = Math.toRadians(i * 30.0 - 90.0)
                    // The radius is half the smaller canvas side, 90 dp for the 180 dp canvas, so
                    // the dots sit on the drawn circle. Starting at -90° puts index 0 at the top
                    // because screen y grows downward; 午 at index 6 gets 90°, straight below the
                    // center.
                    val r = size.minDimension / 2
                    val dot = Offset(center.x + (r * cos(angle)).toFloat(), center.y + (r * sin(angle)).toFloat())
                    // orEmpty turns a branch with no items into an empty list, which picks the
                    // small ink dot.
                    val hit = byBranch[branch].orEmpty()
                    // A branch holding any auspicious item draws bronze even if inauspicious items
                    // share it; only a branch whose items are all inauspicious draws cinnabar.
                    drawCircle(
                        if (hit.isEmpty()) colors.inkWash else if (hit.any { it.auspicious }) colors.bronze else colors.cinnabar,
                        radius = if (hit.isEmpty()) 2.dp.toPx() else 5.dp.toPx(),
                        center = dot
                    )
                }
            }
        }
        // The legend lists every item in input order, several per branch if so; an empty direction
        // drops the full-width parentheses, leaving the branch, a middle dot and the name.
        items.forEach { item ->
            Text(
                "${item.branch}${item.direction.takeIf { it.isNotEmpty() }?.let { "（$it）" } ?: ""} · ${item.name}",
                style = MaterialTheme.typography.labelSmall,
                color = if (item.auspicious) colors.bronze else colors.cinnabar
            )
        }
    }
}
