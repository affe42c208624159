/*
 * Stateless Compose widgets for the ink-wash screens: a progress ring, a score badge, a timeline
 * node, a tag, a quote block, a step indicator and a right-edge fade overlay. They take colors
 * from InkWashTheme and text from inkKaiFamily. Canvas-based widgets turn their Dp parameters into
 * pixel geometry inside the draw scope, while text sizes scale from the widget's own Dp size. Only
 * the ring and the step indicator animate: the ring eases toward a clamped target, and the step
 * indicator pulses its current dot without end. The scroll-aware EdgeFadeHint overload adds
 * nothing of its own; it calls the plain overload only while derived scroll state reports more
 * content ahead.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 墨韵进度环
 *
 * Canvas arc 绘制轨道与进度，中心可选标签。
 *
 * @param progress 进度 0f-1f
 * @param modifier Modifier
 * @param size 环大小
 * @param color 进度颜色（默认朱砂）
 * @param trackColor 轨道颜色（默认淡墨）
 * @param strokeWidth 线宽
 * @param label 中心标签（留空不显示）
 */
@Composable
fun InkProgressRing(
    progress: Float,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    color: Color = InkWashTheme.colors.cinnabar,
    trackColor: Color = InkWashTheme.colors.inkWash.copy(alpha = 0.10f),
    strokeWidth: Dp = 4.dp,
    label: String? = null
) {
    val c = InkWashTheme.colors
    // Progress is clamped before animating, so inputs such as -0.3 or 1.7 settle at 0 or 1. Each
    // new target tweens over 600 ms from the value currently shown, so a change during a tween
    // starts from where the ring is, not from zero.
    val animatedProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = tween(600, easing = FastOutSlowInEasing),
        label = "ringProgress"
    )

    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val strokePx = strokeWidth.toPx()
            // Inside the Canvas, this.size is the draw area in pixels, which shadows the size Dp
            // parameter. Subtracting the stroke keeps the centered stroke inside the bounds. For
            // example, a 64dp ring at density 2 is 128px wide; a 4dp stroke is 8px, so radius is
            // 60, the arc box is 120px and topLeft is (4, 4).
            val radius = (this.size.minDimension - strokePx) / 2
            // Centers the arc's square box on both axes, so a non-square canvas still gets a
            // centered circle sized by its shorter side.
            val topLeft = Offset(
                x = (this.size.width - 2 * radius) / 2,
                y = (this.size.height - 2 * radius) / 2
            )
            val arcSize = Size(2 * radius, 2 * radius)

            // 轨道
            drawArc(
                color = trackColor,
                startAngle = 0f, sweepAngle = 360f,
                useCenter = false,
                topLeft = topLeft, size = arcSize,
                style = Stroke(width = strokePx, cap = StrokeCap.Round)
            )
            // 进度
            if (animatedProgress > 0.001f) {
                // Sweeps clockwise from twelve o'clock, so 0.25 covers the top-right quarter. At
                // 0.001 or below no arc is drawn, and an empty ring shows only the track.
                drawArc(
                    color = color,
                    startAngle = -90f,
                    sweepAngle = 360f * animatedProgress,
                    useCenter = false,
                    topLeft = topLeft, size = arcSize,
                    style = Stroke(width = strokePx, cap = StrokeCap.Round)
                )
            }
        }

        if (label != null) {
            // Here size is the Dp parameter again, so the label scales with the ring. A 64dp ring
            // gives 64 × 0.22 = 14.08sp.
            Text(
                text = label,
                color = c.paperNew,
                fontSize = (size.value * 0.22f).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * 评分数字徽标
 *
 * 圆形/方形底，大号粗体数字 + 可选小号标签。
 */
@Composable
fun InkScoreBadge(
    score: String,
    modifier: Modifier = Modifier,
    label: String? = null,
    size: Dp = 48.dp,
    color: Color = InkWashTheme.colors.cinnabar,
    shape: ScoreBadgeShape = ScoreBadgeShape.Circle
) {
    val c = InkWashTheme.colors
    // The Square variant's corner radius is 15% of the badge size, so a 48dp badge gets 7.2dp
    // corners.
    val clipShape = when (shape) {
        ScoreBadgeShape.Circle -> CircleShape
        ScoreBadgeShape.Square -> RoundedCornerShape(size * 0.15f)
    }
    // Clip comes before the border and the tinted background, so both follow the chosen shape. The
    // border uses 60% alpha and the fill 8% alpha of the same color.
    Box(
        modifier = modifier
            .size(size)
            .clip(clipShape)
            .border(1.5.dp, color.copy(alpha = 0.6f), clipShape)
            .background(color.copy(alpha = 0.08f)),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The score text is 35% of the badge size and the label 16%, so a 48dp badge gives
            // 16.8sp and 7.68sp.
            Text(
                text = score,
                color = color,
                fontSize = (size.value * 0.35f).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                textAlign = TextAlign.Center
            )
            if (label != null) {
                Text(
                    text = label,
                    color = c.paperWeathered,
                    fontSize = (size.value * 0.16f).sp,
                    fontFamily = inkKaiFamily,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * 时间轴节点
 *
 * Canvas 绘制时间轴上的圆点/环/菱形节点。
 *
 * @param modifier Modifier
 * @param color 节点颜色
 * @param isActive 是否激活
 * @param isFirst 是否是第一个节点（顶部不显示上方连线）
 * @param isLast 是否是最后一个节点（底部不显示下方连线）
 * @param nodeStyle 节点样式
 * @param nodeSize 节点直径
 * @param lineWidth 连线线宽
 */
@Composable
fun InkTimelineNode(
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.bronze,
    isActive: Boolean = false,
    isFirst: Boolean = false,
    isLast: Boolean = false,
    nodeStyle: TimelineNodeStyle = TimelineNodeStyle.Dot,
    nodeSize: Dp = 10.dp,
    lineWidth: Dp = 1.dp
) {
    val c = InkWashTheme.colors
    // An inactive node is drawn at 40% alpha of its color. The connecting lines ignore this color
    // and always use inkWash at 20% alpha.
    val dotColor = if (isActive) color else color.copy(alpha = 0.4f)

    // The canvas is twice the node diameter wide and takes the height its parent gives it. The
    // node sits at the vertical center, and the lines run to the top and bottom edges.
    Canvas(
        modifier = modifier
            .width(nodeSize * 2)
            .fillMaxHeight()
    ) {
        val cx = size.width / 2
        val cy = size.height / 2
        val r = nodeSize.toPx() / 2
        val lineWidthPx = lineWidth.toPx()

        // 上方连线
        if (!isFirst) {
            // Both lines stop 2px short of the node's edge, which leaves a small gap. With a 10dp
            // node at density 2, r is 10px, so the upper line ends at cy - 12.
            drawLine(
                color = c.inkWash.copy(alpha = 0.2f),
                start = Offset(cx, 0f),
                end = Offset(cx, cy - r - 2f),
                strokeWidth = lineWidthPx,
                cap = StrokeCap.Round
            )
        }
        // 下方连线
        if (!isLast) {
            drawLine(
                color = c.inkWash.copy(alpha = 0.2f),
                start = Offset(cx, cy + r + 2f),
                end = Offset(cx, size.height),
                strokeWidth = lineWidthPx,
                cap = StrokeCap.Round
            )
        }

        // 激活节点外圈光晕
        if (isActive) {
            // The halo is drawn before the node shape, so the node paints over it. Its radius is
            // 1.8 × r at 15% alpha.
            drawCircle(
                color = color.copy(alpha = 0.15f),
                radius = r * 1.8f,
                center = Offset(cx, cy)
            )
        }

        when (nodeStyle) {
            TimelineNodeStyle.Dot -> {
                drawCircle(color = dotColor, radius = r, center = Offset(cx, cy))
            }
            TimelineNodeStyle.Ring -> {
                // The Ring outline is 1.5 × the line width. An active ring also gets a filled
                // center dot at 40% of the radius.
                drawCircle(
                    color = dotColor,
                    radius = r,
                    center = Offset(cx, cy),
                    style = Stroke(width = lineWidthPx * 1.5f)
                )
                if (isActive) {
                    drawCircle(
                        color = dotColor,
                        radius = r * 0.4f,
                        center = Offset(cx, cy)
                    )
                }
            }
            TimelineNodeStyle.Diamond -> {
                // The diamond's four vertices lie at distance r from the center, so it fits the
                // same box as the Dot and Ring styles.
                val diamondPath = Path().apply {
                    moveTo(cx, cy - r)      // 上
                    lineTo(cx + r, cy)       // 右
                    lineTo(cx, cy + r)       // 下
                    lineTo(cx - r, cy)       // 左
                    close()
                }
                if (isActive) {
                    // An active diamond is filled. An inactive one is only outlined, with miter
                    // joins that keep its corners pointed.
                    drawPath(diamondPath, dotColor, style = Fill)
                } else {
                    drawPath(
                        diamondPath, dotColor,
                        style = Stroke(width = lineWidthPx * 1.5f, join = StrokeJoin.Miter)
                    )
                }
            }
        }
    }
}

/**
 * 标签
 *
 * 支持实心/描边/渐变三种风格。
 *
 * @param text 标签文本
 * @param modifier Modifier
 * @param color 标签颜色
 * @param variant Filled | Outlined | Brush
 */
@Composable
fun InkTag(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.cinnabar,
    variant: InkTagVariant = InkTagVariant.Filled
) {
    val shape = RoundedCornerShape(4.dp)
    // Every variant clips to the same 4dp rounded shape. Outlined draws only a border and no fill.
    // Brush uses a four-stop horizontal gradient that is faint at both ends and strongest in the
    // left-middle.
    val bgModifier = when (variant) {
        InkTagVariant.Filled -> Modifier
            .clip(shape)
            .background(color.copy(alpha = 0.12f))
        InkTagVariant.Outlined -> Modifier
            .clip(shape)
            .border(0.8.dp, color.copy(alpha = 0.5f), shape)
        InkTagVariant.Brush -> Modifier
            .clip(shape)
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        color.copy(alpha = 0.02f),
                        color.copy(alpha = 0.12f),
                        color.copy(alpha = 0.08f),
                        color.copy(alpha = 0.02f)
                    )
                )
            )
    }
    // The caller's modifier comes first, then the variant's background or border, and then the
    // padding. Because the padding comes after, the fill and border surround the padded text, not
    // only the glyphs.
    Box(
        modifier = modifier
            .then(bgModifier)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = inkKaiFamily
        )
    }
}

/**
 * 引文块
 *
 * 左侧竖线 + 引文文字 + 可选印章。
 *
 * @param text 引文内容
 * @param modifier Modifier
 * @param showSeal 是否显示印章
 * @param accentColor 竖线颜色
 */
@Composable
fun InkQuoteBlock(
    text: String,
    modifier: Modifier = Modifier,
    accentColor: Color = InkWashTheme.colors.bronze,
    showSeal: Boolean = false
) {
    val c = InkWashTheme.colors
    // Min intrinsic height makes the row as tall as its tallest child. This gives the accent bar's
    // fillMaxHeight a bounded height that matches the quote text, with defaultMinSize keeping the
    // bar at least 24dp tall.
    Row(
        modifier = modifier.fillMaxWidth().height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top
    ) {
        // 左侧竖线
        Box(
            modifier = Modifier
                .width(2.dp)
                .defaultMinSize(minHeight = 24.dp)
                .fillMaxHeight()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            accentColor.copy(alpha = 0.6f),
                            accentColor.copy(alpha = 0.15f)
                        )
                    ),
                    shape = RoundedCornerShape(1.dp)
                )
        )
        Spacer(Modifier.width(8.dp))
        // Weight 1 gives the text all the width left over after the bar and spacer, so the
        // optional seal stays at the right edge.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = c.paperNew,
            style = MaterialTheme.typography.bodySmall,
            lineHeight = 18.sp,
            fontFamily = inkKaiFamily
        )
        if (showSeal) {
            Spacer(Modifier.width(6.dp))
            // 小型印章
            Canvas(modifier = Modifier.size(16.dp)) {
                val strokeWidth = 1.dp.toPx()
                // The square is inset by one stroke width on every side, so its 1dp outline stays
                // inside the 16dp canvas.
                drawRect(
                    color = accentColor.copy(alpha = 0.5f),
                    topLeft = Offset(strokeWidth, strokeWidth),
                    size = Size(size.width - 2 * strokeWidth, size.height - 2 * strokeWidth),
                    style = Stroke(width = strokeWidth)
                )
                // The inner dot's radius is 20% of the canvas width, which is 3.2dp for the 16dp
                // seal.
                drawCircle(
                    color = accentColor.copy(alpha = 0.4f),
                    radius = size.width * 0.2f,
                    center = Offset(size.width / 2, size.height / 2)
                )
            }
        }
    }
}

/**
 * 步骤指示器
 *
 * 步骤条，当前步骤高亮。
 *
 * @param totalSteps 总步数
 * @param currentStep 当前步骤（0-based）
 * @param modifier Modifier
 * @param color 当前步骤高亮颜色
 */
@Composable
fun InkStepIndicator(
    totalSteps: Int,
    currentStep: Int,
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.bronze
) {
    val c = InkWashTheme.colors
    // The pulse runs for as long as the indicator is composed, whatever the step. Alpha goes from
    // 0.4 to 1.0 over 800 ms and then reverses.
    val infiniteTransition = rememberInfiniteTransition(label = "stepPulse")
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(20.dp)
    ) {
        val width = size.width
        val cy = size.height / 2
        // Fewer than 2 steps is treated as 2, so there is always at least one segment and the
        // width division never divides by zero. currentStep is clamped to 0 through the last dot
        // index, so an out-of-range value highlights the first or last dot.
        val stepCount = totalSteps.coerceAtLeast(2)
        val segmentCount = stepCount - 1
        val safeCurrentStep = currentStep.coerceIn(0, segmentCount)
        // Dot i is centered at i × segmentWidth, which puts the first dot at x = 0 and the last at
        // x = width.
        val segmentWidth = width / segmentCount
        val dotRadius = 4.dp.toPx()

        // 连线
        for (i in 0 until segmentCount) {
            // Each line is trimmed by two dot radii at both ends to leave a gap around each dot.
            // For example, with width 300px, 4 steps and density 2, segmentWidth is 100 and
            // dotRadius is 8px, so segment 0 runs from 16 to 84.
            val startX = i * segmentWidth + dotRadius * 2
            val endX = (i + 1) * segmentWidth - dotRadius * 2
            // Segments before the current step use the accent color at 60% alpha. The current
            // step's segment and all later ones use inkWash at 15% alpha.
            val lineColor = if (i < safeCurrentStep) color else c.inkWash
            val alpha = if (i < safeCurrentStep) 0.6f else 0.15f
            drawLine(
                color = lineColor.copy(alpha = alpha),
                start = Offset(startX, cy),
                end = Offset(endX, cy),
                strokeWidth = 1.5f,
                cap = StrokeCap.Round
            )
        }

        // 节点
        for (i in 0 until stepCount) {
            val cx = i * segmentWidth
            // Steps before the current one are drawn as solid dots. The current step gets a halo
            // of 1.8 radii at one fifth of the pulse alpha, with a dot at the full pulse alpha
            // over it. Later steps are hollow rings at 30% alpha.
            when {
                i < safeCurrentStep -> {
                    // 已完成：实心
                    drawCircle(color = color, radius = dotRadius, center = Offset(cx, cy))
                }
                i == safeCurrentStep -> {
                    // 当前：闪动
                    drawCircle(
                        color = color.copy(alpha = pulseAlpha * 0.2f),
                        radius = dotRadius * 1.8f,
                        center = Offset(cx, cy)
                    )
                    drawCircle(
                        color = color.copy(alpha = pulseAlpha),
                        radius = dotRadius,
                        center = Offset(cx, cy)
                    )
                }
                else -> {
                    // 未完成：空心
                    drawCircle(
                        color = c.inkWash.copy(alpha = 0.3f),
                        radius = dotRadius,
                        center = Offset(cx, cy),
                        style = Stroke(width = 1.5f)
                    )
                }
            }
        }
    }
}

/**
 * 边缘渐隐提示条
 *
 * 在 Box 内容之上右侧叠加渐变，提示有更多内容可滑动。
 * 用法：Box { Row(Modifier.horizontalScroll(scrollState)) { ... }  EdgeFadeHint() }
 */
@Composable
fun BoxScope.EdgeFadeHint(
    width: Dp = 24.dp,
    fadeColor: Color = InkWashTheme.colors.inkHeavy
) {
    // matchParentSize sizes this overlay to the enclosing Box without changing how that Box is
    // measured. CenterEnd places the gradient strip at the right edge, and it fades from
    // transparent on the left to fadeColor on the right.
    Box(
        modifier = Modifier
            .matchParentSize(),
        contentAlignment = Alignment.CenterEnd
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(width)
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color.Transparent, fadeColor)
                    )
                )
        )
    }
}

/**
 * 边缘渐隐提示条（带滚动状态感知）
 *
 * 仅在可向前滚动时显示。传入 ScrollState 实现。
 */
@Composable
fun BoxScope.EdgeFadeHint(
    scrollState: ScrollState,
    width: Dp = 24.dp,
    fadeColor: Color = InkWashTheme.colors.inkHeavy
) {
    // Keying remember on scrollState rebuilds the derived state when a different ScrollState is
    // passed in. derivedStateOf triggers recomposition only when the boolean flips, not on every
    // scrolled pixel.
    val hasMore by remember(scrollState) {
        // ScrollState reports maxValue as Int.MAX_VALUE until its content has been measured. Until
        // then the hint stays hidden, and afterwards it shows only while the content can still
        // move forward.
        derivedStateOf { scrollState.maxValue != Int.MAX_VALUE && scrollState.canScrollForward }
    }
    // The call passes no scrollState, so it resolves to the plain overload above and draws the
    // same strip with the same width and color.
    if (hasMore) {
        EdgeFadeHint(width = width, fadeColor = fadeColor)
    }
}
