/*
 * Draws ink-wash ornaments on Compose Canvases. YaoLine is the shared primitive: one rounded bar,
 * or two bars split by a gap. TrigramDecoration, YaoLineLoader and TrigramLoader stack YaoLines in
 * a Column and pass each one its type, color and height. The two loaders run an infinite
 * transition whose 0 to 3 phase picks which line is split or flipped, while a second value pulses
 * the alpha. The other composables stroke paths whose points are fractions of the canvas width and
 * height, and RuyiDividerLine delegates its central ornament to the private drawRuyiAt helper.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlin.math.cos
import kotlin.math.sin

/**
 * 爻线组件
 * 使用Canvas绘制圆角线段，支持阳爻（实线）和阴爻（断线）
 */
@Composable
fun YaoLine(
    type: YaoType,
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.inkWash,
    height: Dp = InkWashTheme.dimensions.yaoLineHeight,
    gapRatio: Float = InkWashTheme.dimensions.yinYaoGapRatio,
    animateState: Boolean = false
) {
    // Only YIN gets a gap, while YANG targets 0 and is drawn solid. gapRatio is a fraction of the
    // full width, so 0.2 leaves the middle fifth empty.
    val targetGap = if (type == YaoType.YIN) gapRatio else 0f
    // The animation state is created on every call so it survives recomposition. When type changes
    // from YANG to YIN the value eases from 0 to gapRatio over 600 ms, splitting the bar open.
    val animatedGap by animateFloatAsState(
        targetValue = targetGap,
        animationSpec = tween(
            durationMillis = 600,
            easing = EaseInOutSine
        ),
        label = "yaoGap"
    )

    // Width follows whatever the incoming modifier allows, while height is fixed by the height
    // parameter. The corner radius below is half of that height, so every end is a full
    // semicircle.
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
    ) {
        // With animateState false the target is used directly and the line changes at once.
        // Reading animatedGap inside the draw lambda lets each frame of the tween redraw without
        // recomposition.
        val displayGap = (if (animateState) animatedGap else targetGap)
        val h = size.height
        val w = size.width
        val radius = h / 2

        // The small threshold treats a gap that has nearly finished shrinking as solid. This keeps
        // the end of a YIN-to-YANG tween from drawing two bars split by a hairline.
        if (displayGap <= 0.001f) {
            // 阳爻：完整的圆角矩形
            drawRoundRect(
                color = color,
                topLeft = Offset.Zero,
                size = Size(w, h),
                cornerRadius = CornerRadius(radius, radius)
            )
        } else {
            // 阴爻：两段断开的圆角矩形
            val totalGap = w * displayGap
            // The two bars share the remaining width equally. Example: w = 200 px and a gap of 0.2
            // give totalGap 40 and bars 80 wide, with the right bar starting at x = 120.
            val segmentWidth = (w - totalGap) / 2f

            // 左段
            drawRoundRect(
                color = color,
                topLeft = Offset.Zero,
                size = Size(segmentWidth, h),
                cornerRadius = CornerRadius(radius, radius)
            )

            // 右段
            drawRoundRect(
                color = color,
                topLeft = Offset(segmentWidth + totalGap, 0f),
                size = Size(segmentWidth, h),
                cornerRadius = CornerRadius(radius, radius)
            )
        }
    }
}

/**
 * 八卦装饰性图标 - 由三条爻线组成的完整卦象
 */
@Composable
fun TrigramDecoration(
    trigram: Trigram,
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.bronzeMuted,
    lineWidth: Dp = 40.dp,
    lineHeight: Dp = InkWashTheme.dimensions.yaoLineHeight,
    lineSpacing: Dp = 4.dp
) {
    // Line length is fixed by lineWidth and each YaoLine fills it. animateState is left at its
    // default of false, so a changed trigram is redrawn at once without a tween.
    Column(
        modifier = modifier.width(lineWidth),
        verticalArrangement = Arrangement.spacedBy(lineSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        // 从第三爻（最上方）到初爻（最下方）渲染
        trigram.lines.reversed().forEach { type ->
            YaoLine(
                type = type,
                modifier = Modifier.fillMaxWidth(),
                color = color,
                height = lineHeight
            )
        }
    }
}

/**
 * 爻线脉冲加载器
 * 三条爻线中依次有一条变为阴爻（断线），其余为阳爻（实线）
 */
@Composable
fun YaoLineLoader(
    modifier: Modifier = Modifier,
    size: YaoLoaderSize = YaoLoaderSize.MEDIUM,
    color: Color = InkWashTheme.colors.cinnabar
) {
    // Width, height and spacing are chosen per size from fixed dp values, independent of the
    // theme's yaoLineHeight.
    val lineWidth = when (size) {
        YaoLoaderSize.SMALL -> 36.dp
        YaoLoaderSize.MEDIUM -> 60.dp
        YaoLoaderSize.LARGE -> 100.dp
    }
    val lineHeight = when (size) {
        YaoLoaderSize.SMALL -> 1.5.dp
        YaoLoaderSize.MEDIUM -> 2.dp
        YaoLoaderSize.LARGE -> 3.dp
    }
    val spacing = when (size) {
        YaoLoaderSize.SMALL -> 3.dp
        YaoLoaderSize.MEDIUM -> 4.dp
        YaoLoaderSize.LARGE -> 6.dp
    }

    // The phase and the alpha both come from this one infinite transition, so both run for as long
    // as the loader stays in composition.
    val transition = rememberInfiniteTransition(label = "yaoLoader")
    // phase runs linearly from 0 to 3 in 1800 ms and then restarts. Each whole-number step
    // therefore lasts 600 ms, the same length as YaoLine's gap tween.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1800, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "loaderPhase"
    )
    // The alpha swings from 0.6 to 1 in 900 ms and back in another 900 ms, so one full breath
    // spans exactly one 1800 ms cycle of the three lines.
    val fadeAlpha by transition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "loaderAlpha"
    )

    // Truncation maps 0..<1 to 0, 1..<2 to 1 and 2..<3 to 2, and % 3 covers a frame where phase is
    // exactly 3. Example: phase 1.7 selects index 1, the middle line, because repeat draws index 0
    // at the top.
    val activeIndex = phase.toInt() % 3
    // copy replaces the alpha rather than scaling it, so any alpha already in the passed color is
    // discarded. fadeAlpha is read here during composition, so the loader recomposes every frame
    // of the pulse.
    val tintedColor = color.copy(alpha = fadeAlpha)

    Column(
        modifier = modifier.width(lineWidth),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Every line has animateState true. The line that stops being active closes its gap while
        // the next one opens, both over the same 600 ms.
        repeat(3) { index ->
            val type = if (index == activeIndex) YaoType.YIN else YaoType.YANG
            YaoLine(
                type = type,
                modifier = Modifier.fillMaxWidth(),
                color = tintedColor,
                height = lineHeight,
                animateState = true
            )
        }
    }
}

/**
 * 八卦加载器
 * 依次翻转卦中各爻的阴阳，整体透明度呼吸变化
 */
@Composable
fun TrigramLoader(
    trigram: Trigram,
    modifier: Modifier = Modifier,
    size: YaoLoaderSize = YaoLoaderSize.MEDIUM,
    color: Color = InkWashTheme.colors.cinnabar,
    animate: Boolean = true
) {
    // Unlike YaoLineLoader, SMALL here is 40 dp wide and uses the same 2 dp height and 4 dp
    // spacing as MEDIUM.
    val lineWidth = when (size) {
        YaoLoaderSize.SMALL -> 40.dp
        YaoLoaderSize.MEDIUM -> 60.dp
        YaoLoaderSize.LARGE -> 100.dp
    }
    val lineHeight = when (size) {
        YaoLoaderSize.SMALL -> 2.dp
        YaoLoaderSize.MEDIUM -> 2.dp
        YaoLoaderSize.LARGE -> 3.dp
    }
    val spacing = when (size) {
        YaoLoaderSize.SMALL -> 4.dp
        YaoLoaderSize.MEDIUM -> 4.dp
        YaoLoaderSize.LARGE -> 6.dp
    }

    val transition = rememberInfiniteTransition(label = "trigramLoader")
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1800, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "loaderPhase"
    )
    // The pulse here bottoms out at 0.5, lower than YaoLineLoader's 0.6.
    val fadeAlpha by transition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "loaderAlpha"
    )

    // derivedStateOf only notifies readers when the integer index changes, three times per cycle,
    // rather than on every frame of phase. Keying remember on animate rebuilds the derivation when
    // animate toggles. When animate is false the value is -1, which matches no index, so every
    // line shows its original type.
    val currentPhase by remember(animate) {
        derivedStateOf { if (animate) phase.toInt() % 3 else -1 }
    }

    // After reversing, index 0 is the top line. Because currentPhase counts the same way, the top
    // line flips first.
    val lines = trigram.lines.reversed()

    // The alpha is applied inside the graphicsLayer lambda, so the pulse only redraws the layer
    // and leaves the lines' own color at the value passed in.
    Column(
        modifier = modifier
            .width(lineWidth)
            .graphicsLayer { alpha = fadeAlpha },
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the line whose index equals currentPhase is inverted: a YANG line is shown split
        // and a YIN line is shown closed.
        lines.forEachIndexed { index, originalType ->
            val isActive = index == currentPhase
            // This when has no else branch, so it compiles only while YANG and YIN cover every
            // YaoType value.
            val renderedType = if (isActive) {
                when (originalType) {
                    YaoType.YANG -> YaoType.YIN
                    YaoType.YIN -> YaoType.YANG
                }
            } else {
                originalType
            }

            // The line entering the active slot tweens toward its flipped type. The line leaving
            // that slot gets animateState false, so it snaps straight back to its original type.
            YaoLine(
                type = renderedType,
                modifier = Modifier.fillMaxWidth(),
                color = color,
                height = lineHeight,
                animateState = isActive
            )
        }
    }
}

/**
 * 如意装饰图标
 * 使用贝塞尔曲线绘制如意的双云头与中柄
 */
@Composable
fun RuyiDecoration(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = InkWashTheme.colors.bronzeMuted,
    strokeWidth: Dp = 1.5.dp
) {
    // Inside the lambda, the parameter named size (a Dp) shadows DrawScope.size, which is why the
    // canvas dimensions are read through this. Both w and h are in pixels.
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        // Stroke width is converted from dp, so line thickness follows screen density while the
        // shape's points follow the canvas size.
        val sw = strokeWidth.toPx()
        val strokeStyle = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)

        // === 如意头部 - 双云头 ===
        val headPath = Path()
        // The two lobes meet at (cx, cy + 0.16h). On a 100 px canvas that point is (50, 38).
        val cx = w * 0.5f
        val cy = h * 0.22f

        // 左云头
        headPath.moveTo(cx, cy + h * 0.16f)
        // Each lobe is a loop of two cubics that starts and ends at the meeting point. On the left
        // side, the control at cx - 0.42w pulls the curve outward before it turns back at (cx -
        // 0.28w, cy + 0.20h).
        headPath.cubicTo(
            cx - w * 0.15f, cy - h * 0.14f,
            cx - w * 0.42f, cy - h * 0.04f,
            cx - w * 0.28f, cy + h * 0.20f
        )
        headPath.cubicTo(
            cx - w * 0.22f, cy + h * 0.30f,
            cx - w * 0.08f, cy + h * 0.26f,
            cx, cy + h * 0.16f
        )

        // 右云头 - 镜像对称
        headPath.moveTo(cx, cy + h * 0.16f)
        // Same offsets as the left lobe with the x signs flipped, so the head is symmetric about x
        // = w/2.
        headPath.cubicTo(
            cx + w * 0.15f, cy - h * 0.14f,
            cx + w * 0.42f, cy - h * 0.04f,
            cx + w * 0.28f, cy + h * 0.20f
        )
        headPath.cubicTo(
            cx + w * 0.22f, cy + h * 0.30f,
            cx + w * 0.08f, cy + h * 0.26f,
            cx, cy + h * 0.16f
        )

        // 中柄
        headPath.moveTo(cx, cy + h * 0.26f)
        // The handle is its own subpath because moveTo breaks the path. It runs from cy + 0.26h
        // down to cy + 0.70h, which is 92 px on a 100 px canvas, with a slight S-bend from the
        // ±0.02w controls.
        headPath.cubicTo(
            cx - w * 0.02f, cy + h * 0.40f,
            cx + w * 0.02f, cy + h * 0.53f,
            cx, cy + h * 0.70f
        )

        // One drawPath strokes all three subpaths with the same style. The dot radius below is
        // tied to the stroke width, not to the canvas size.
        drawPath(headPath, color = color, style = strokeStyle)

        // 云头交汇处的圆点
        drawCircle(
            color = color,
            radius = sw * 1.2f,
            center = Offset(cx, cy + h * 0.16f)
        )
    }
}

/**
 * 回纹装饰图标
 * 由方框与内折线组成的回字形折线
 */
@Composable
fun KeyFretDecoration(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = InkWashTheme.colors.bronzeMuted,
    strokeWidth: Dp = 1.5.dp
) {
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val sw = strokeWidth.toPx()
        // Square caps and miter joins keep the right-angle corners sharp, unlike the rounded style
        // of the other ornaments.
        val strokeStyle = Stroke(width = sw, cap = StrokeCap.Square, join = StrokeJoin.Miter)

        // The margin is taken from the width but applied on both axes.
        val margin = w * 0.1f

        // 外框后向内回折
        val keyPath = Path()
        // An open path that spirals inward. On a 100 px canvas it runs (10,90), (10,10), (90,10),
        // (90,90), (30,90), (30,35), (70,35), (70,65), and ends at (45,65).
        keyPath.moveTo(margin, h - margin)
        keyPath.lineTo(margin, margin)
        keyPath.lineTo(w - margin, margin)
        keyPath.lineTo(w - margin, h - margin)
        keyPath.lineTo(w * 0.3f, h - margin)
        keyPath.lineTo(w * 0.3f, h * 0.35f)
        keyPath.lineTo(w * 0.7f, h * 0.35f)
        keyPath.lineTo(w * 0.7f, h * 0.65f)
        keyPath.lineTo(w * 0.45f, h * 0.65f)

        drawPath(keyPath, color = color, style = strokeStyle)
    }
}

/**
 * 云纹装饰 - Qi Yun (气云) 元素，用于标题与重点区域
 */
@Composable
fun CloudScrollDecoration(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = InkWashTheme.colors.bronzeMuted,
    strokeWidth: Dp = 1.5.dp
) {
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val sw = strokeWidth.toPx()
        val strokeStyle = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)

        val cloudPath = Path()
        // The left lobe starts at 0.48w and the right at 0.52w, leaving a small gap between them
        // that the tail below bridges.
        val baseX = w * 0.48f
        val baseY = h * 0.55f

        // 左云瓣
        cloudPath.moveTo(baseX, baseY)
        // Three cubics: out to (0.18w, 0.28h), over the top to (0.42w, 0.32h), then curling back
        // inward to end at (0.30w, 0.36h), inside the lobe.
        cloudPath.cubicTo(
            w * 0.30f, baseY,
            w * 0.12f, h * 0.42f,
            w * 0.18f, h * 0.28f
        )
        cloudPath.cubicTo(
            w * 0.24f, h * 0.14f,
            w * 0.44f, h * 0.16f,
            w * 0.42f, h * 0.32f
        )
        cloudPath.cubicTo(
            w * 0.40f, h * 0.42f,
            w * 0.32f, h * 0.44f,
            w * 0.30f, h * 0.36f
        )

        // 右云瓣
        cloudPath.moveTo(w * 0.52f, baseY)
        // Mirrors the left lobe about x = 0.5w: every x fraction f becomes 1 - f.
        cloudPath.cubicTo(
            w * 0.70f, baseY,
            w * 0.88f, h * 0.42f,
            w * 0.82f, h * 0.28f
        )
        cloudPath.cubicTo(
            w * 0.76f, h * 0.14f,
            w * 0.56f, h * 0.16f,
            w * 0.58f, h * 0.32f
        )
        cloudPath.cubicTo(
            w * 0.60f, h * 0.42f,
            w * 0.68f, h * 0.44f,
            w * 0.70f, h * 0.36f
        )

        // 古典卷曲尾部
        cloudPath.moveTo(baseX, baseY)
        // Both controls sit at 0.72h, but a cubic does not reach its controls. The lowest point of
        // this loop is about 0.68h (0.125 × 0.55 + 0.75 × 0.72 at its midpoint).
        cloudPath.cubicTo(
            w * 0.45f, h * 0.72f,
            w * 0.55f, h * 0.72f,
            w * 0.52f, baseY
        )

        // This stroke starts at 0.72h, a little below the loop's lowest point, so the two do not
        // touch.
        cloudPath.moveTo(w * 0.5f, h * 0.72f)
        // The tail ends at (0.46w, 0.9h), leaning slightly left.
        cloudPath.quadraticBezierTo(
            w * 0.5f, h * 0.82f,
            w * 0.46f, h * 0.9f
        )

        drawPath(cloudPath, color = color, style = strokeStyle)
    }
}

/**
 * 莲花装饰 - Lian Hua (莲花) 元素
 */
@Composable
fun LotusDecoration(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = InkWashTheme.colors.bronzeMuted,
    strokeWidth: Dp = 1.5.dp
) {
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val sw = strokeWidth.toPx()
        val strokeStyle = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)

        // The center sits above the middle, at 0.45h, leaving room for the stem. The petal length
        // is 0.30w.
        val centerX = w * 0.5f
        val centerY = h * 0.45f
        val radius = w * 0.30f
        val petals = 5

        // 莲花瓣
        val petalPath = Path()
        for (i in 0 until petals) {
            // In the y-down canvas, -90° points straight up, so the first petal is vertical. The
            // petals follow at 72° steps: -18°, 54°, 126° and 198°.
            val angle = -90f + i * (360f / petals)
            val angleRad = Math.toRadians(angle.toDouble())

            // 垂直于径向的侧向偏移
            val sideAngle = angleRad + Math.PI / 2
            // Each petal is two quadratic curves from the center to the same tip. Their controls
            // sit 0.4 of the radius along the petal axis, pushed ±0.35 of the radius sideways.
            // Example: for i = 0 on a 100 px canvas, the tip is (50, 15) and the controls are
            // (60.5, 33) and (39.5, 33).
            val sideOffset = radius * 0.35f
            val tipX = centerX + radius * cos(angleRad).toFloat()
            val tipY = centerY + radius * sin(angleRad).toFloat()

            // Each half starts with moveTo, so the petals are open strokes that meet at the
            // center, where the dot is drawn over them.
            petalPath.moveTo(centerX, centerY)
            // 左侧花瓣
            petalPath.quadraticBezierTo(
                centerX + radius * 0.4f * cos(angleRad).toFloat() + sideOffset * cos(sideAngle).toFloat(),
                centerY + radius * 0.4f * sin(angleRad).toFloat() + sideOffset * sin(sideAngle).toFloat(),
                tipX,
                tipY
            )
            petalPath.moveTo(centerX, centerY)
            // 右侧花瓣
            petalPath.quadraticBezierTo(
                centerX + radius * 0.4f * cos(angleRad).toFloat() - sideOffset * cos(sideAngle).toFloat(),
                centerY + radius * 0.4f * sin(angleRad).toFloat() - sideOffset * sin(sideAngle).toFloat(),
                tipX,
                tipY
            )
        }

        drawPath(petalPath, color = color, style = strokeStyle)

        // 花心
        drawCircle(
            color = color,
            radius = sw * 1.5f,
            center = Offset(centerX, centerY)
        )

        // 茎 - 带微小曲线
        val stemPath = Path()
        // No petal points straight down; the two lowest point at 54° and 126°. The stem starts 0.4
        // of the radius below the center (57 px on a 100 px canvas) in the gap between them and
        // ends at 0.94h.
        stemPath.moveTo(centerX, centerY + radius * 0.4f)
        val stemMidX = centerX - w * 0.02f
        stemPath.cubicTo(
            stemMidX, h * 0.75f,
            centerX + w * 0.02f, h * 0.82f,
            centerX, h * 0.94f
        )

        drawPath(
            stemPath,
            color = color,
            style = strokeStyle
        )

    }
}

/**
 * 如意纹分割线
 * 使用线条与如意纹绘制
 */
@Composable
fun RuyiDividerLine(
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.inkWash
) {
    // The central ornament uses this theme color, while the color parameter only tints the side
    // lines.
    val ruyiColor = InkWashTheme.colors.bronzeMuted
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(16.dp)
    ) {
        val w = size.width
        // y is the vertical center in pixels. At 2x density the 16 dp height gives y = 16, so
        // ruyiSize becomes min(77, 14.5) = 14.5 and the handle ends at 30.5, inside the 32 px
        // canvas. The head rises only about 0.83 × size above the center.
        val y = size.height / 2f
        val ornamentWidth = w * 0.22f
        // Offsets and stroke widths here are raw pixels, not dp. Example: w = 1000 px gives
        // ornamentWidth 220, a left line from 4 to 228, a right line from 772 to 996, and ruyiSize
        // 77 before it is capped so the ornament fits within the canvas height.
        val lineStart = ornamentWidth + 8f
        val lineEnd = w - ornamentWidth - 8f

        // 左线条
        drawLine(
            color = color.copy(alpha = 0.35f),
            start = Offset(4f, y),
            end = Offset(lineStart, y),
            strokeWidth = 1f,
            cap = StrokeCap.Round
        )

        // 右线条
        drawLine(
            color = color.copy(alpha = 0.35f),
            start = Offset(lineEnd, y),
            end = Offset(w - 4f, y),
            strokeWidth = 1f,
            cap = StrokeCap.Round
        )

        // 中央如意纹
        val center = Offset(w / 2f, y)
        // The handle reaches center.y + size, so size is kept within half the canvas height.
        val ruyiSize = minOf(ornamentWidth * 0.35f, y - 1.5f)

        // 绘制如意纹
        drawRuyiAt(center, ruyiSize, ruyiColor, 1.5f)
    }
}

/**
 * 印章分割线
 * 两侧为向外渐隐的波纹线，中央为方形印章
 */
@Composable
fun SealDividerLine(
    modifier: Modifier = Modifier,
    color: Color = InkWashTheme.colors.inkWash
) {
    val decoColor = InkWashTheme.colors.bronzeMuted
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(20.dp)
    ) {
        val w = size.width
        val h = size.height
        val cx = w / 2f
        val cy = h / 2f
        // At 2x density h = 40 px, giving a seal 28.8 px wide, a half-size of 14.4, corners of
        // about 3.5 px, and a wave amplitude (slantHeight) of about 1.7 px.
        val sealSize = h * 0.72f
        val sealRadius = sealSize / 2f
        val sealCorner = sealSize * 0.12f

        val strokeStyle = Stroke(width = 1f, cap = StrokeCap.Round, join = StrokeJoin.Round)
        val slantHeight = sealSize * 0.06f

        // 左侧波纹线（向中央逐渐显现）
        val leftEnd = cx - sealRadius - 6f
        // The left wave spans from 8 px in to 6 px short of the seal and is split into 12 cubic
        // segments. The 8 and 6 are raw pixels, not dp.
        val leftStart = 8f
        val leftSegments = 12
        // Example: w = 1000 px and a half-size of 14.4 give leftEnd 479.6, so each segment is
        // about 39.3 px wide.
        val leftWidth = (leftEnd - leftStart) / leftSegments
        for (i in 0 until leftSegments) {
            // t runs from 0 to 11/12. The alpha therefore goes from 0 at the outer segment, which
            // is fully transparent, up to about 0.37 next to the seal.
            val t = i.toFloat() / leftSegments
            val alpha = t * 0.4f
            val x0 = leftStart + i * leftWidth
            val x1 = x0 + leftWidth
            // Each segment bulges the opposite way from its neighbor, and the bulge shrinks toward
            // the seal. Example: with a 1.728 amplitude, i = 0 bulges by -1.728 (upward) and i = 1
            // by +1.584.
            val yWave = slantHeight * (1f - t) * (if (i % 2 == 0) -1f else 1f)
            val path = Path().apply {
                moveTo(x0, cy)
                cubicTo(
                    x0 + leftWidth * 0.4f, cy + yWave,
                    x0 + leftWidth * 0.6f, cy + yWave,
                    x1, cy
                )
            }
            drawPath(path, color = decoColor.copy(alpha = alpha), style = Stroke(width = 1f, cap = StrokeCap.Round))
        }

        // 右侧波纹线（向外逐渐隐去）
        val rightStart = cx + sealRadius + 6f
        val rightEnd = w - 8f
        val rightSegments = 12
        val rightWidth = (rightEnd - rightStart) / rightSegments
        for (i in 0 until rightSegments) {
            // Here t falls from 1 to 1/12, so the alpha is 0.4 next to the seal and fades outward.
            // The amplitude is largest next to the seal, whereas on the left side it is largest at
            // the outer end.
            val t = 1f - i.toFloat() / rightSegments
            val alpha = t * 0.4f
            val x0 = rightStart + i * rightWidth
            val x1 = x0 + rightWidth
            val yWave = slantHeight * t * (if (i % 2 == 0) -1f else 1f)
            val path = Path().apply {
                moveTo(x0, cy)
                cubicTo(
                    x0 + rightWidth * 0.4f, cy + yWave,
                    x0 + rightWidth * 0.6f, cy + yWave,
                    x1, cy
                )
            }
            drawPath(path, color = decoColor.copy(alpha = alpha), style = Stroke(width = 1f, cap = StrokeCap.Round))
        }

        // === 中央方形印章 ===
        val sealLeft = cx - sealRadius
        // The seal is a square centered on (cx, cy), since its half-size is subtracted from both
        // coordinates.
        val sealTop = cy - sealRadius
        val sealColor = decoColor.copy(alpha = 0.5f)

        // 方形外框
        drawRoundRect(
            color = sealColor,
            topLeft = Offset(sealLeft, sealTop),
            size = Size(sealSize, sealSize),
            cornerRadius = CornerRadius(sealCorner, sealCorner),
            style = strokeStyle
        )

        // 内框
        val innerPadding = sealSize * 0.15f
        // A 15% padding on each side leaves 70% of the seal. Example: a 28.8 px seal gives a 20.16
        // px inner frame.
        val innerSize = sealSize - innerPadding * 2
        val innerCorner = sealCorner * 0.6f
        drawRoundRect(
            color = decoColor.copy(alpha = 0.35f),
            topLeft = Offset(sealLeft + innerPadding, sealTop + innerPadding),
            size = Size(innerSize, innerSize),
            cornerRadius = CornerRadius(innerCorner, innerCorner),
            style = strokeStyle
        )

        // 四角卷纹 - 4 个朝外分布
        val nobSize = sealSize * 0.18f
        val nobOffset = sealSize * 0.04f
        // Each anchor sits just outside one seal corner, offset by 4% of the seal. The list order
        // (top-left, top-right, bottom-left, bottom-right) must match the index tests for dx and
        // dy below.
        val nobPositions = listOf(
            Offset(sealLeft - nobOffset, sealTop - nobOffset),                    // 左上
            Offset(cx + sealRadius + nobOffset, sealTop - nobOffset),             // 右上
            Offset(sealLeft - nobOffset, cy + sealRadius + nobOffset),            // 左下
            Offset(cx + sealRadius + nobOffset, cy + sealRadius + nobOffset)      // 右下
        )
        nobPositions.forEachIndexed { index, nob ->
            val dx = if (index % 2 == 0) 1f else -1f
            // Even indexes (the left corners) curve right and the first two (the top corners)
            // curve down. Each arc therefore runs from a point along the vertical edge to a point
            // along the horizontal edge, hugging the outside of its corner.
            val dy = if (index < 2) 1f else -1f
            // 角上的弧线
            val nobPath = Path().apply {
                moveTo(nob.x, nob.y + dy * nobSize)
                cubicTo(
                    nob.x, nob.y + dy * nobSize * 0.3f,
                    nob.x + dx * nobSize * 0.3f, nob.y,
                    nob.x + dx * nobSize, nob.y
                )
            }
            drawPath(nobPath, color = decoColor.copy(alpha = 0.4f), style = strokeStyle)
        }

        // 中央抽象卷纹，一笔连续绘制
        val charSize = innerSize * 0.28f
        // One continuous stroke: from the right of center over the top to the left, under to 0.5
        // of charSize on the right, then a smaller loop back over to end at the center, giving an
        // inward spiral. For a 20.16 px inner frame, charSize is about 5.6 px.
        val charPath = Path().apply {
            moveTo(cx + charSize, cy)
            cubicTo(
                cx + charSize, cy - charSize * 0.9f,
                cx - charSize * 0.9f, cy - charSize,
                cx - charSize, cy
            )
            cubicTo(
                cx - charSize, cy + charSize * 0.9f,
                cx + charSize * 0.5f, cy + charSize,
                cx + charSize * 0.5f, cy + charSize * 0.1f
            )
            cubicTo(
                cx + charSize * 0.5f, cy - charSize * 0.4f,
                cx - charSize * 0.3f, cy - charSize * 0.4f,
                cx - charSize * 0.3f, cy + charSize * 0.1f
            )
            cubicTo(
                cx - charSize * 0.3f, cy + charSize * 0.35f,
                cx + charSize * 0.05f, cy + charSize * 0.35f,
                cx, cy
            )
        }
        drawPath(charPath, color = decoColor.copy(alpha = 0.4f), style = Stroke(width = 0.8f, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}

/**
 * 在指定位置绘制如意纹
 */
private fun DrawScope.drawRuyiAt(
    center: Offset,
    size: Float,
    color: Color,
    strokeWidth: Float
) {
    val strokeStyle = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)

    // size is a pixel scale. The head is a closed loop starting at center.y - 0.6 × size, swinging
    // out to ±0.5 × size at center height, and dipping to center.y + 0.1 × size in the middle. The
    // handle is a separate subpath from +0.15 to +1.0 × size.
    val path = Path().apply {
        // 如意头部 - 单朵云头
        moveTo(center.x, center.y - size * 0.6f)
        cubicTo(
            center.x - size * 0.5f, center.y - size * 1.2f,
            center.x - size * 1.2f, center.y - size * 0.5f,
            center.x - size * 0.5f, center.y
        )
        cubicTo(
            center.x - size * 0.2f, center.y + size * 0.2f,
            center.x - size * 0.3f, center.y + size * 0.3f,
            center.x, center.y + size * 0.1f
        )
        cubicTo(
            center.x + size * 0.3f, center.y + size * 0.3f,
            center.x + size * 0.2f, center.y + size * 0.2f,
            center.x + size * 0.5f, center.y
        )
        cubicTo(
            center.x + size * 1.2f, center.y - size * 0.5f,
            center.x + size * 0.5f, center.y - size * 1.2f,
            center.x, center.y - size * 0.6f
        )

        // 如意柄
        moveTo(center.x, center.y + size * 0.15f)
        cubicTo(
            center.x - size * 0.05f, center.y + size * 0.5f,
            center.x + size * 0.05f, center.y + size * 0.8f,
            center.x, center.y + size * 1.0f
        )
    }

    // Both alphas replace the color's own alpha. The dot sits at -0.5 × size, just inside the head
    // below its top point at -0.6 × size.
    drawPath(path, color = color.copy(alpha = 0.6f), style = strokeStyle)

    // 中央圆点
    drawCircle(
        color = color.copy(alpha = 0.5f),
        radius = strokeWidth * 1.5f,
        center = Offset(center.x, center.y - size * 0.5f)
    )
}
