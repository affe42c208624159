/*
 * Draws a full-screen ink-wash backdrop and lays caller content over it. InkBackground stacks its
 * layers in a Box: a solid inkHeavy fill, a static gradient, an optional line grid from
 * KeyFretPattern, optional moving radial blots from AnimatedInkBlots, and then the content. The
 * grid depends only on the canvas size. The blots redraw on every frame of two infinite animations
 * that share one transition.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashGradients
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// ============================================================
// InkBackground - 中式水墨背景
// ============================================================

/**
 * 中式水墨背景组件
 *
 * 底色 + 渐变背景，可选叠加回纹图案与缓慢漂移的墨迹。
 */
@Composable
fun InkBackground(
    modifier: Modifier = Modifier,
    showPattern: Boolean = true,
    showInkBlots: Boolean = true,
    patternAlpha: Float = 0.05f,
    blotAlpha: Float = 0.025f,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = InkWashTheme.colors

    // Box draws its children in declaration order, so each later layer paints over the earlier
    // ones and the content always ends up on top.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.inkHeavy),
    ) {
        // 渐变背景（静态）
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(InkWashGradients.backgroundGradient)
        )

        if (showPattern) {
            KeyFretPattern(alpha = patternAlpha)
        }

        if (showInkBlots) {
            AnimatedInkBlots(alpha = blotAlpha)
        }

        content()
    }
}

/**
 * 回纹网格：横线、竖线，以及按列交错排布的短斜线
 */
@Composable
private fun KeyFretPattern(alpha: Float = 0.05f) {
    val color = InkWashTheme.colors.paperNew.copy(alpha = alpha)
    val moduleSize = 24.dp

    Canvas(modifier = Modifier.fillMaxSize()) {
        // At density 2 the 24dp module becomes 48px, so lines fall at 0, 48, 96 and so on. A line
        // is drawn only while its coordinate is below the size, so none lands on the right or
        // bottom edge when the size is an exact multiple.
        val modulePx = moduleSize.toPx()
        val strokeWidth = 0.5.dp.toPx()

        // 横线
        var y = 0f
        while (y < size.height) {
            drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth)
            y += modulePx
        }

        // 竖线
        var x = 0f
        while (x < size.width) {
            drawLine(color, Offset(x, 0f), Offset(x, size.height), strokeWidth)
            x += modulePx
        }

        // 斜线，奇数列错开半个模块
        var column = 0
        x = 0f
        while (x < size.width) {
            // Even columns start their short strokes at 0 and odd columns half a module lower, at
            // 24px for a 48px module, which gives the staggered pattern.
            var startY = if (column % 2 == 0) 0f else modulePx / 2
            while (startY < size.height) {
                // Each stroke runs down and to the right by 30% of the module on both axes, 14.4px
                // for a 48px module, so it stays inside its cell.
                val diagonal = 0.3f * modulePx
                drawLine(
                    color,
                    Offset(x, startY),
                    Offset(x + diagonal, diagonal + startY),
                    strokeWidth,
                )
                startY += modulePx
            }
            x += modulePx
            column++
        }
    }
}

/**
 * 缓慢漂移并轻微呼吸缩放的径向渐变墨迹
 */
@Composable
private fun AnimatedInkBlots(alpha: Float = 0.025f, count: Int = 3) {
    val color = InkWashTheme.colors.paperNew
    // remember has no key, so the blot list is created once and kept across recompositions, and a
    // later change of count does not rebuild it.
    val blots = remember { List(count) { InkBlotData.random() } }

    val transition = rememberInfiniteTransition(label = "inkBlots")
    // The phase advances 360° per 40 s at constant speed and restarts at 0° after 3600°, where
    // both the full angle and the 0.7× angle complete whole turns.
    val driftPhase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 3600f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 400000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "drift",
    )
    // The scale oscillates between 0.95 and 1.05, taking 8 s each way and easing at both ends.
    val sizeBreath by transition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 8000, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breath",
    )

    Canvas(modifier = Modifier.fillMaxSize()) {
        blots.forEachIndexed { index, blot ->
            // 每个墨迹相位错开 120°
            val angle = (driftPhase + index * 120f) * PI / 180.0
            val dx = cos(angle).toFloat() * 15.dp.toPx()
            // Horizontal drift swings up to 15dp and vertical drift up to 10dp. The 0.7 factor on
            // the vertical angle makes the path a looping curve rather than a circle.
            val dy = sin(angle * 0.7).toFloat() * 10.dp.toPx()
            val centerX = dx + blot.centerXRatio * size.width
            val centerY = blot.centerYRatio * size.height + dy
            // The radius scales with the shorter side. On a 1080×1920 canvas a radiusRatio of 0.3
            // gives 324px, which breathes between about 308px and 340px.
            val radius = blot.radiusRatio * size.width.coerceAtMost(size.height) * sizeBreath

            // The gradient and the circle share one center and radius, so the fade reaches
            // Transparent exactly at the circle's edge. With an alpha of 0.025 the middle stop is
            // 0.0075.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        color.copy(alpha = alpha),
                        color.copy(alpha = alpha * 0.3f),
                        Color.Transparent,
                    ),
                    center = Offset(centerX, centerY),
                    radius = radius,
                ),
                radius = radius,
                center = Offset(centerX, centerY),
            )
        }
    }
}
