/*
 * Draws loading placeholders as rounded bars filled with a pale horizontal gradient that slides to
 * the right on a repeating cycle. Each public composable gets one phase value from
 * rememberShimmerPhase and passes that same value to every SkeletonBar it draws, so its bars move
 * in step. Separate calls run their own transitions. Bar colours come from the theme's inkMist at
 * low alpha, and widths come from the caller's modifier or from fixed fractions.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * 骨架占位造型 —— ink-wash 风格的简单灰阶加载占位。
 * 不做高饱和 shimmer，仅以 inkMist 低透明度水平渐变的移动创造"墨被画笔蹭过"般的流动感。
 *
 * 三层 API：
 *  - [InkSkeletonBlock] 通用矩形墨块 —— 宽度由 modifier 决定
 *  - [InkSkeletonLines] 一组长度参差的水平墨线
 *  - [InkSkeletonCard] 整卡骨架 —— 标题墨块 + 若干行正文
 *
 * 配色取自 [InkWashTheme.colors]：底色 inkMist 透明度 0.1~0.22，无金色无朱砂。
 */

@Composable
private fun rememberShimmerPhase(): Float {
    val transition = rememberInfiniteTransition(label = "inkSkeleton")
    // The phase rises from 0 to 1 over 1400 ms, then jumps back to 0 because of Restart instead of
    // reversing, so the sweep only ever moves one way.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1400),
            repeatMode = RepeatMode.Restart
        ),
        label = "inkSkeletonShimmer"
    )
    return phase
}

@Composable
private fun SkeletonBar(
    phase: Float,
    modifier: Modifier = Modifier,
    height: Dp = 16.dp,
    cornerRadius: Dp = 2.dp
) {
    val colors = InkWashTheme.colors
    // 用一段水平渐变移动造型可读的"墨被蹭过"流动感；底色始终是 inkMist 极淡透明度
    val base = listOf(
        colors.inkMist.copy(alpha = 0.10f),
        colors.inkMist.copy(alpha = 0.22f),
        colors.inkMist.copy(alpha = 0.10f)
    )
    // The sweep distance is in pixels, not dp, so the travel looks shorter on denser screens.
    val sweep = 320f // 偏移幅度（px）
    val offsetX = sweep * phase
    // At phase 0.5 the gradient runs from x=160 to x=360 px, with the brightest stop at 260.
    // Outside that band the edge colour (alpha 0.10) carries on, so the rest of the bar stays
    // faint.
    val brush = Brush.linearGradient(
        colors = base,
        start = Offset(offsetX, 0f),
        end = Offset(offsetX + 200f, 0f)
    )
    // The height is set before clip and background, so the gradient fills exactly the rounded
    // shape. The width comes only from the caller's modifier.
    Box(
        // 不额外加 high-contrast 元素：骨架即"墨未干"，色调仍克制
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .background(brush)
    )
}

/**
 * 通用矩形墨块（宽度由 modifier 决定，高度默认 16dp）。
 */
@Composable
fun InkSkeletonBlock(
    modifier: Modifier = Modifier,
    height: Dp = 16.dp,
    cornerRadius: Dp = 2.dp
) {
    // A single block gets its own transition, so its sweep is not linked to any other skeleton on
    // screen.
    val phase = rememberShimmerPhase()
    SkeletonBar(phase = phase, modifier = modifier, height = height, cornerRadius = cornerRadius)
}

/**
 * 一组长度参差的水平墨线。
 * - 默认 3 行：第 1 行满宽、中间稍短、最后一行 60% 宽
 */
@Composable
fun InkSkeletonLines(
    modifier: Modifier = Modifier,
    lines: Int = 3,
    lineHeight: Dp = 16.dp,
    spacing: Dp = 12.dp
) {
    val phase = rememberShimmerPhase()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(spacing)
    ) {
        for (i in 0 until lines) {
            // The last-line check comes first: lines=3 gives widths 1, 0.85, 0.6; lines=2 gives 1,
            // 0.6; lines=1 gives a single 0.6 bar; zero or fewer lines draws nothing.
            val fraction = when {
                i == lines - 1 -> 0.6f
                i == 0 -> 1f
                else -> 0.85f
            }
            SkeletonBar(
                phase = phase,
                modifier = Modifier.fillMaxWidth(fraction),
                height = lineHeight
            )
        }
    }
}

/**
 * 整卡骨架：一根稍长的标题墨块 + 若干行内容占位墨线（默认 3 行）。
 * 不含边框与背景，骨架只占内部空间。
 */
@Composable
fun InkSkeletonCard(
    modifier: Modifier = Modifier,
    lines: Int = 3
) {
    val phase = rememberShimmerPhase()
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The title bar is 45% wide and 22dp tall, so it stands apart from the 16dp body lines.
        SkeletonBar(
            phase = phase,
            modifier = Modifier.fillMaxWidth(0.45f),
            height = 22.dp
        )
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            for (i in 0 until lines) {
                // This uses the same width rule as InkSkeletonLines, so changing one without the
                // other makes cards and standalone lines look different.
                val fraction = when {
                    i == lines - 1 -> 0.6f
                    i == 0 -> 1f
                    else -> 0.85f
                }
                SkeletonBar(
                    phase = phase,
                    modifier = Modifier.fillMaxWidth(fraction),
                    height = 16.dp
                )
            }
        }
    }
}
