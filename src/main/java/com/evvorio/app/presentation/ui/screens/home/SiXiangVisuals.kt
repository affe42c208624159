/*
 * Supplies the visual and textual pieces for the four celestial beasts: a glyph icon, a colour and
 * a legend label for each beast, the dusk position of a beast's seven mansions in a given month,
 * and a static explanatory card. Every mapping is an exhaustive when over SiXiang, so adding a
 * constant forces each mapping to be extended. getSeasonAsterismInfo combines the month's season
 * with the beast's own season index to pick one of four sky states.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.utils.SiXiang
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.Month

/** 四象的神兽字，作图标。 */
private fun SiXiang.beastChar(): String = when (this) {
    SiXiang.DRAGON -> "龙"
    SiXiang.TURTLE -> "龟"
    SiXiang.TIGER -> "虎"
    SiXiang.BIRD -> "雀"
}

/**
 * 四象图标：圆框内书神兽字；[animated] 时缓慢明暗呼吸。
 */
@Composable
fun SiXiangIcon(siXiang: SiXiang, size: Dp, color: Color, animated: Boolean = true) {
    // With animation on, the alpha swings from 0.7 to 1 over 2000 ms and back, a four-second
    // cycle. With it off, the icon is fully opaque.
    val alpha = if (animated) {
        rememberInfiniteTransition(label = "siXiangIcon").animateFloat(
            initialValue = 0.7f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(2000), RepeatMode.Reverse),
            label = "siXiangIconAlpha"
        ).value
    } else 1f
    Box(
        modifier = Modifier
            .size(size)
            .graphicsLayer(alpha = alpha)
            .border(1.dp, color.copy(alpha = 0.6f), CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // The glyph size is half the icon's dp value taken as sp, so a 40 dp icon draws a 20 sp
        // character.
        Text(
            text = siXiang.beastChar(),
            color = color,
            fontSize = (size.value * 0.5f).sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )
    }
}

/** 四象主色：按其五行（木青、水玄、金白、火朱）。 */
fun getSiXiangColor(siXiang: SiXiang, colors: InkWashColors): Color = when (siXiang) {
    SiXiang.DRAGON -> colors.elementWood
    SiXiang.TURTLE -> colors.elementWater
    SiXiang.TIGER -> colors.elementMetal
    SiXiang.BIRD -> colors.elementFire
}

/** 星图上象身连线的图例文字。 */
fun getSiXiangBodyLabel(siXiang: SiXiang): String = when (siXiang) {
    SiXiang.DRAGON -> "龙身"
    SiXiang.TURTLE -> "龟蛇"
    SiXiang.TIGER -> "虎身"
    SiXiang.BIRD -> "雀身"
}

/** 四象当令之季的序号：春 0、夏 1、秋 2、冬 3。 */
private fun SiXiang.seasonIndex(): Int = when (this) {
    // Must agree with the season index computed in getSeasonAsterismInfo and with the two lists
    // indexed by it there.
    SiXiang.DRAGON -> 0
    SiXiang.BIRD -> 1
    SiXiang.TIGER -> 2
    SiXiang.TURTLE -> 3
}

/**
 * 某月黄昏时该象的位置与要义：当令之季中天，前一季东升，后一季西沉，对冲之季伏于日下。
 */
fun getSeasonAsterismInfo(month: Month, siXiang: SiXiang): SeasonAsterismInfo {
    // 3–5 月为春，6–8 月为夏，9–11 月为秋，12–2 月为冬。
    val season = (month.value + 9) / 3 % 4
    // The season index is (month + 9) / 3 % 4; July gives 16 / 3 = 5, then 1, which is summer. The
    // offset from the beast's own season, with 4 added so the remainder stays non-negative, picks
    // the state: 0 is its own season, 3 the season before it, 1 the season after, and 2 the
    // opposite one. July with the tiger (index 2) gives (1 − 2 + 4) % 4 = 3, rising in the east.
    val (stateShort, stateLong) = when ((season - siXiang.seasonIndex() + 4) % 4) {
        0 -> "中天" to "黄昏时高悬南天，正当其令"
        3 -> "东升" to "黄昏时自东方升起，将临其令"
        1 -> "西沉" to "黄昏时渐没于西方，令期已过"
        else -> "伏没" to "与日同行，伏于日下而不可见"
    }
    // The phrase and season name follow the beast's own season, not the month's, so the tiger
    // always reads autumn harvest whatever the month.
    val essence = listOf("春生", "夏长", "秋收", "冬藏")[siXiang.seasonIndex()]
    val seasonName = listOf("春", "夏", "秋", "冬")[siXiang.seasonIndex()]
    return SeasonAsterismInfo(
        corePhenomenon = "${month.value}月，${siXiang.direction}${siXiang.displayName}七宿$stateLong",
        constellationPosition = "${siXiang.direction} · $stateShort",
        astronomicalMeaning = "${siXiang.displayName}属${siXiang.element}，应${seasonName}季${essence}之气",
        coreEssence = "$essence · $stateShort"
    )
}

/** 天象文化叙事：二十八宿与四象的由来。 */
@Composable
fun CelestialNarrativeCard() {
    val colors = InkWashTheme.colors
    InkCard(modifier = Modifier.fillMaxWidth()) {
        Text("星宿与四象", color = colors.paperNew, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
        Spacer(Modifier.height(8.dp))
        Text(
            "古人沿黄道、赤道附近将周天分为二十八宿，以月行一日所历为一宿；" +
                "每七宿连成一象，东方苍龙、北方玄武、西方白虎、南方朱雀，合称四象。",
            color = colors.paperAged,
            fontSize = 13.sp,
            lineHeight = 21.sp,
            fontFamily = inkKaiFamily
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "黄昏观哪一象中天，便知时令所在：春见苍龙，夏见朱雀，秋见白虎，冬见玄武。",
            color = colors.paperWeathered,
            fontSize = 12.sp,
            lineHeight = 20.sp,
            fontFamily = inkKaiFamily
        )
    }
}
