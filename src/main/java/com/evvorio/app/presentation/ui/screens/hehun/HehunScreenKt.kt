package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.model.HehunData
import com.evvorio.app.presentation.ui.components.BrushStrokeUnderline
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// Match result card: score, level, both charts, dimensions, highlights and summary.
@Composable
private fun HehunResultCard(
    data: HehunData
) {
    val ink = InkWashTheme.colors
    // A missing score displays as 0 and so always falls into the lowest, cinnabar band.
    val score = data.score ?: 0
    // A missing level renders as empty text, but the centred box below is still laid out.
    val level = data.level ?: ""
    // Bands are tested from the highest threshold down, so each branch only sees scores below the
    // one before it. For example, 75 is success, 74 is bronze, 59 is paperAged and 44 is cinnabar.
    // Reordering the branches would shift these ranges.
    val resultColor = when {
        score >= 75 -> ink.success
        score >= 60 -> ink.bronze
        score >= 45 -> ink.paperAged
        else        -> ink.cinnabar
    }
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text(
            text          = "合婚结果",
            color         = ink.paperNew,
            fontSize      = 14.sp,
            fontWeight    = FontWeight.Bold,
            fontFamily    = inkKaiFamily,
            letterSpacing = 2.sp
        )
        Spacer(Modifier.height(4.dp))
        // The underline takes the result band colour at half alpha, so it changes along with the
        // score.
        BrushStrokeUnderline(width = 60.dp, color = resultColor.copy(alpha = 0.5f))
        Spacer(Modifier.height(16.dp))

        // ── 总分与等级 ────────────────────────────────
        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Text(
                text       = "十大维度综合评定",
                color      = ink.paperWeathered,
                fontSize   = 13.sp,
                fontFamily = inkKaiFamily
            )
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text       = score.toString(),
                    color      = resultColor,
                    fontSize   = 36.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily
                )
                Text(
                    text       = "分",
                    color      = ink.paperAged,
                    fontSize   = 13.sp,
                    fontFamily = inkKaiFamily
                )
            }
        }

        Spacer(Modifier.height(12.dp))
        Box(
            modifier         = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text          = level,
                color         = resultColor,
                fontSize      = 20.sp,
                fontWeight    = FontWeight.Bold,
                fontFamily    = inkKaiFamily,
                letterSpacing = 4.sp
            )
        }

        // ── 双方命盘摘要 ─────────────────────────────
        if (data.person1 != null || data.person2 != null) {
            // The section appears if either person is present, and an absent side is simply
            // skipped. With SpaceEvenly, a lone column then sits centred.
            Spacer(Modifier.height(16.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(12.dp))
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment     = Alignment.Top
            ) {
                // The first person is always labelled 男方 in cinnabar, and the second 女方 in success
                // colour, no matter which data is present.
                data.person1?.let { p ->
                    PersonPillarColumn(
                        "男方",
                        p.yearPillar,
                        p.monthPillar,
                        p.dayPillar,
                        p.hourPillar,
                        p.dayMasterElement,
                        p.yearNaYin,
                        ink.cinnabar
                    )
                }
                data.person2?.let { p ->
                    PersonPillarColumn(
                        "女方",
                        p.yearPillar,
                        p.monthPillar,
                        p.dayPillar,
                        p.hourPillar,
                        p.dayMasterElement,
                        p.yearNaYin,
                        ink.success
                    )
                }
            }
        }

        // ══ 维度得分网格 ══════════════════════════════════════
        val dims = data.dimensions
        if (!dims.isNullOrEmpty()) {
            Spacer(Modifier.height(16.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(12.dp))

            // 统计吉凶维度数量
            val jiCount  = dims.count { it.positive == true  && (it.score ?: 0) != 0 }
            // Only dimensions with an explicit true or false flag and a nonzero score are counted.
            // A null flag, a null score or a score of 0 counts toward neither, so the two totals
            // can add up to less than dims.size.
            val xiongCount = dims.count { it.positive == false && (it.score ?: 0) != 0 }

            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.CenterVertically
            ) {
                Text(
                    text          = "维度分析",
                    color         = ink.paperAged,
                    fontSize      = 13.sp,
                    fontWeight    = FontWeight.Bold,
                    fontFamily    = inkKaiFamily,
                    letterSpacing = 1.sp
                )
                // 吉凶摘要标签
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Each tag is hidden when its count is zero. If both counts are zero, the
                    // summary row shows only the heading.
                    if (jiCount > 0) {
                        Text("吉 $jiCount",
                            color      = ink.success,
                            fontSize   = 11.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily)
                    }
                    if (xiongCount > 0) {
                        Text("凶 $xiongCount",
                            color      = ink.cinnabar,
                            fontSize   = 11.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))

            // 两列网格显示维度
            dims.chunked(2).forEach { row ->
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment     = Alignment.Top
                ) {
                    // Every cell takes weight 1f, so the two cells in a row split the width
                    // evenly. A single leftover cell is kept at half width by the spacer that
                    // follows.
                    row.forEach { dim ->
                        DimensionCell(
                            dim.name ?: "",
                            dim.score ?: 0,
                            dim.description ?: "",
                            Modifier.weight(1f)
                        )
                    }
                    // 如果奇数个，补空
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
                Spacer(Modifier.height(8.dp))
            }
        }

        // ── 要点提示 ──────────────────────────────────
        val highlights = data.highlights
        if (!highlights.isNullOrEmpty()) {
            // When dimensions are shown, this 8dp adds to the 8dp that follows the last grid row,
            // matching the 16dp gap before earlier sections. Without dimensions, the gap is only
            // 8dp.
            Spacer(Modifier.height(8.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(12.dp))
            Text(
                text          = "要点提示",
                color         = ink.paperAged,
                fontSize      = 13.sp,
                fontWeight    = FontWeight.Bold,
                fontFamily    = inkKaiFamily,
                letterSpacing = 1.sp
            )
            Spacer(Modifier.height(8.dp))
            highlights.forEach { highlight ->
                val isJi    = highlight.positive == true
                // Any flag that is not exactly true, including null, is shown as 凶 here. The
                // dimension counts above handle null differently and skip it instead.
                val tagColor= if (isJi) ink.success else ink.cinnabar
                // The row background is the tag colour at 6% alpha, keeping the tint faint behind
                // the description text.
                val bgTint  = if (isJi) ink.success.copy(alpha = 0.06f) else ink.cinnabar.copy(alpha = 0.06f)
                Row(
                    modifier          = Modifier
                        .fillMaxWidth()
                        .background(bgTint, RoundedCornerShape(2.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment     = Alignment.Top
                ) {
                    Text(
                        text       = if (isJi) "吉" else "凶",
                        color      = tagColor,
                        fontSize   = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = inkKaiFamily,
                        modifier   = Modifier
                            .border(1.dp, tagColor.copy(alpha = 0.5f), RoundedCornerShape(2.dp))
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text       = highlight.description ?: "",
                        color      = ink.paperAged,
                        fontSize   = 13.sp,
                        fontFamily = inkKaiFamily,
                        lineHeight = 18.sp
                    )
                }
                Spacer(Modifier.height(6.dp))
            }
        }

        // ── 综合评语 ──────────────────────────────────
        if (!data.summary.isNullOrBlank()) {
            // When highlights are shown, this 8dp follows the 6dp left after the last highlight
            // row.
            Spacer(Modifier.height(8.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(Modifier.height(12.dp))
            Text(
                text          = "综合评语",
                color         = ink.paperAged,
                fontSize      = 13.sp,
                fontWeight    = FontWeight.Bold,
                fontFamily    = inkKaiFamily,
                letterSpacing = 1.sp
            )
            Spacer(Modifier.height(6.dp))
            // The blank check above already rules out null, so the empty fallback only satisfies
            // the nullable type.
            Text(
                text       = data.summary ?: "",
                color      = ink.paperNew,
                fontSize   = 13.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 20.sp
            )
        }
    }
}
