/*
 * Picks a new-moon card, a full-moon card or no card from a date's moon age, and draws a card with
 * Compose. currentMoonWellnessInsert gets the age from MoonPhaseCalculator, tests it against two
 * age windows and returns one of two fixed MoonWellnessInsert values or null.
 * MoonWellnessInsertSection takes a non-null insert plus the theme colors, so callers must drop
 * the null case first. Inside the section, isNew alone picks the accent color and the badge
 * character; the 宜 and 忌 columns always use the success and cinnabar colors whatever the phase.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.presentation.ui.theme.InkWashColors

import java.time.LocalDate

/**
 * 朔望宜忌插画 —— 在朔日前后 / 望日前后的窗口内显示月候之宜忌。
 *
 * 展示：当前月相徽记 / 宜 / 忌 / 一句歌谣。色彩仅在朔日用
 * InkWashColors.info、望日用 InkWashColors.starGold 两种语义色。
 */

data class MoonWellnessInsert(
    val label:    String,
    val subtitle: String,
    val yi:       List<String>,
    val ji:       List<String>,
    val poem:     String,
    val isNew:    Boolean,
)

/**
 * 确定当前日期是否处于朔日 / 望日窗口，返回插画，否则返回 null。
 *
 * 阈值：
 *  - 朔日窗口: moonAge ∈ [0, 2.85) ∪ [26.68, 29.53)
 *  - 望日窗口: moonAge ∈ [13.61, 17.61]
 */
fun currentMoonWellnessInsert(today: LocalDate = LocalDate.now()): MoonWellnessInsert? {
    /**
     * The window bounds below are compared directly against this value in days, so they only hold
     * if the calculator returns ages on the same scale.
     */
    val age = MoonPhaseCalculator.getMoonAge(today) // 月龄，单位：天
    /**
     * The new-moon window wraps around the end of the cycle, so it needs an OR: ages 1.0 and 28.0
     * both match, 26.68 matches, and 2.85 does not because the lower test is strict.
     */
    val isNewWindow = age < 2.85 || age >= 26.68
    /**
     * A closed range, so both 13.61 and 17.61 count as full moon; an age such as 10.0 falls in
     * neither window and leads to null.
     */
    val isFullWindow = age in 13.61..17.61

    /**
     * The two windows do not overlap, so checking the new-moon case first does not change any
     * result.
     */
    return when {
        isNewWindow -> newMoonInsert()
        isFullWindow -> fullMoonInsert()
        else -> null
    }
}

/** 新月（朔日窗口）。 */
private fun newMoonInsert(): MoonWellnessInsert = MoonWellnessInsert(
    label = "新月 · 清空",
    subtitle = "朔月在天，万物归零，宜起心动念。",
    yi = listOf("静坐冥想，清理案头", "书写心愿，起一新念", "早睡养肝，避免熬夜"),
    ji = listOf("大动干戈，签订长约", "情绪外泄，与人争执"),
    poem = "朔月无光，心亦无尘；一念既起，万事初生。",
    isNew = true,
)

/** 满月（望日窗口）。 */
private fun fullMoonInsert(): MoonWellnessInsert = MoonWellnessInsert(
    label = "满月 · 释放",
    subtitle = "月满则亏，宜圆满收束、答谢释怀。",
    yi = listOf("回顾半月得失，写答谢便签", "剪指甲、整理旧物、与人和解", "多饮温水，饭食不过八分"),
    ji = listOf("冲动决策，饮酒过量", "熬夜看月，情绪起伏"),
    poem = "望月照怀，人事将圆；愿以此光，映见来路。",
    isNew = false,
)

/**
 * Draws one insert as a badge row, subtitle, two side-by-side lists and a boxed poem, stacked in
 * that order with fixed spacers between them.
 */
@Composable
fun MoonWellnessInsertSection(insert: MoonWellnessInsert, colors: InkWashColors) {
    // Computed once and reused by the badge, the label, the poem border and the poem text, so all
    // four switch color together.
    val accent = if (insert.isNew) colors.info else colors.starGold
    // The transition runs for as long as this section stays in composition; its value only drives
    // the badge alpha.
    val glowTransition = rememberInfiniteTransition(label = "moonWellnessBreath")
    // Goes from 0.85 to 1 over 3200 ms and, with Reverse, eases back over another 3200 ms instead
    // of jumping, so one full pulse takes 6.4 s.
    val breath by glowTransition.animateFloat(
        initialValue = 0.85f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(3200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "moonWellnessGlow",
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 1. 徽记 + 标签（方牌印 + 描边） ──────────────────────────────
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Alpha is applied ahead of clip, background and border, so the whole badge, its
            // outline and its character fade together; sizeIn keeps the single-character badge at
            // least 28 dp on each side.
            Box(
                modifier = Modifier
                    .sizeIn(minWidth = 28.dp, minHeight = 28.dp)
                    .graphicsLayer(alpha = breath)
                    .clip(RoundedCornerShape(2.dp))
                    .background(accent.copy(alpha = 0.15f))
                    .border(0.5.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(2.dp))
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (insert.isNew) "朔" else "望",
                    color = accent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                text = insert.label,
                color = accent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
            )
        }

        Spacer(Modifier.height(6.dp))

        // ── 2. 副标题 ─────────────────────────────────────────────────────
        Text(
            text = insert.subtitle,
            color = colors.paperAged,
            fontSize = 13.sp,
            style = MaterialTheme.typography.bodySmall,
        )

        Spacer(Modifier.height(12.dp))

        // ── 3. 宜 / 忌 紧凑列（左右并列，密度优先） ───────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each column takes half the width after the 8 dp gap; fillMaxHeight works with the
            // parent's IntrinsicSize.Max, so both boxes grow to the taller column's height (three
            // 宜 items against two 忌) and their borders line up.
            WellnessColumn(
                title = "宜",
                items = insert.yi,
                accent = colors.success,
                colors = colors,
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
            WellnessColumn(
                title = "忌",
                items = insert.ji,
                accent = colors.cinnabar,
                colors = colors,
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
        }

        Spacer(Modifier.height(10.dp))

        // ── 4. 底部一句古诗 ──────────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(2.dp))
                .background(colors.inkDense)
                .border(0.5.dp, accent.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The poem is wrapped in corner brackets and drawn at 85% of the accent's opacity.
            Text(
                text = "「${insert.poem}」",
                color = accent.copy(alpha = 0.85f),
                fontSize = 11.sp,
                lineHeight = 16.sp,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Draws a bordered box with a colored title followed by one bulleted line per item; an empty list
 * leaves only the title. The caller's modifier comes first, so weight and height apply before the
 * clip, background and border.
 */
@Composable
private fun WellnessColumn(
    title: String,
    items: List<String>,
    accent: Color,
    colors: InkWashColors,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(2.dp))
            .background(colors.inkDense)
            .border(0.5.dp, accent.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = accent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
        // Every item is composed at once in list order, with no lazy layout, which suits the short
        // fixed lists used here.
        items.forEach { item ->
            Text(
                text = "· $item",
                color = colors.paperAged,
                fontSize = 11.sp,
                lineHeight = 15.sp,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
