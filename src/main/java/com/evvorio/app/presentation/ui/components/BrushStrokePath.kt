/*
 * Builds closed, brush-like outlines on Compose Paths and draws them in small Canvas composables.
 * Each Path extension traces one edge with cubic curves and comes back along the mirrored edge, so
 * the shape is centered on an axis through the origin. The composables then translate the canvas
 * so that this origin lands mid-canvas before drawPath. The extensions take sizes in pixels, which
 * each Canvas converts from dp. Only the underline animates, by clipping the stroke as its
 * progress grows.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.core.EaseOutQuart
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * 笔触路径生成器
 * 用毛笔风格替代直线，生成非等高曲线，模拟宣纸上的笔触痕迹
 */

/**
 * 生成一条毛笔横向笔触路径
 * 笔芯浓墨中段，两端渐尖如飞白
 * @param width 笔触总宽度
 * @param maxThickness 最大笔触粗细
 * @param startThickness 起笔粗细
 * @param endThickness 收笔粗细
 */
fun Path.horizontalBrushStroke(
    width: Float,
    maxThickness: Float = 3f,
    startThickness: Float = 1f,
    endThickness: Float = 1.5f
) {
    // 上沿 — 从细到粗到细，模拟毛笔下压提起
    moveTo(0f, -startThickness / 2f)
    // The control points pull the edge toward maxThickness, but the curve never reaches it. With
    // the defaults, the half thickness at the midpoint is (0.5 + 3*1.5 + 3*1.5 + 0.75) / 8 ≈ 1.28,
    // so the middle is about 2.56 thick, not 3.
    cubicTo(
        width * 0.3f, -maxThickness / 2f,
        width * 0.7f, -maxThickness / 2f,
        width, -endThickness / 2f
    )
    // 下沿 — 与上沿对称，回到起笔处
    lineTo(width, endThickness / 2f)
    // Runs back from x = width to x = 0 so the outline stays one closed loop that fills without
    // crossing itself.
    cubicTo(
        width * 0.7f, maxThickness / 2f,
        width * 0.3f, maxThickness / 2f,
        0f, startThickness / 2f
    )
    close()
}

/**
 * 生成一条毛笔竖向笔触路径
 */
fun Path.verticalBrushStroke(
    height: Float,
    maxWidth: Float = 3f,
    startWidth: Float = 2.5f,
    endWidth: Float = 1.5f
) {
    moveTo(-startWidth / 2f, 0f)
    // The left edge bulges near the top, where its control point sits at 0.2 of the height, and
    // then narrows to endWidth, so the stroke is heavier where it starts. Each curve stays inside
    // its control points, so no x exceeds maxWidth / 2.
    cubicTo(
        -maxWidth / 2f, height * 0.2f,
        -endWidth / 2f, height * 0.8f,
        -endWidth / 2f, height
    )
    lineTo(endWidth / 2f, height)
    cubicTo(
        endWidth / 2f, height * 0.8f,
        maxWidth / 2f, height * 0.2f,
        startWidth / 2f, 0f
    )
    close()
}

/**
 * 笔触圆点 — 如落笔点
 */
fun Path.dotStroke(
    size: Float = 6f
) {
    // 不规则圆形，像笔尖落纸
    moveTo(0f, -size * 0.35f)
    // Three curves go around the origin and end back at the start point, giving an uneven blot. It
    // stays within ±0.5 of size from the origin, so a centered canvas of that size holds it.
    cubicTo(
        size * 0.5f, -size * 0.35f,
        size * 0.5f, size * 0.35f,
        size * 0.15f, size * 0.45f
    )
    cubicTo(
        -size * 0.1f, size * 0.3f,
        -size * 0.5f, size * 0.2f,
        -size * 0.35f, 0f
    )
    cubicTo(
        -size * 0.5f, -size * 0.25f,
        -size * 0.3f, -size * 0.4f,
        0f, -size * 0.35f
    )
    close()
}

/**
 * 笔触下划线 — 用笔触代替直线
 * 中段粗，两端飞白
 */
@Composable
fun BrushStrokeUnderline(
    modifier: Modifier = Modifier,
    width: Dp = 120.dp,
    color: Color = InkWashTheme.colors.cinnabar,
    animate: Boolean = false
) {
    // When animate is true, started flips to true after the first composition, so
    // animateFloatAsState runs from 0 to 1 over 500 ms. Otherwise progress is 1 and the stroke is
    // drawn whole.
    val progress = if (animate) {
        var started by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) { started = true }
        val animatedProgress by animateFloatAsState(
            targetValue = if (started) 1f else 0f,
            animationSpec = tween(500, easing = EaseOutQuart),
            label = "brushReveal"
        )
        animatedProgress
    } else {
        1f
    }

    Canvas(
        modifier = modifier.size(width, 4.dp)
    ) {
        val path = Path()
        // The canvas is 4.dp tall and the stroke is at most 3.dp thick, so it fits vertically once
        // the center line is moved down by half the height.
        path.horizontalBrushStroke(size.width, 3.dp.toPx(), 1.dp.toPx(), 1.5.dp.toPx())
        translate(top = size.height / 2) {
            // At 0.99 or above, the path is drawn whole with no clip and the color's own alpha.
            if (progress >= 0.99f) {
                drawPath(path, color)
            } else {
                // 扫过效果
                drawIntoCanvas { canvas ->
                    canvas.save()
                    // The clip runs from the left edge to progress times the width, and reaches
                    // far enough up and down to cover the translated stroke. At progress 0.5, half
                    // the stroke shows with alpha 0.3 + 0.5 * 0.7 = 0.65. The surrounding save and
                    // restore keep the clip from outliving this draw.
                    canvas.clipRect(0f, -size.height, size.width * progress, size.height)
                    drawPath(path, color.copy(alpha = 0.3f + progress * 0.7f))
                    canvas.restore()
                }
            }
        }
    }
}

/**
 * 笔触竖线
 */
@Composable
fun BrushStrokeVerticalAccent(
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
    color: Color = InkWashTheme.colors.cinnabar,
    strokeWidth: Dp = 3.dp
) {
    Canvas(
        modifier = modifier.size(strokeWidth, height)
    ) {
        val path = Path()
        // maxWidth equals the canvas width, so the widest point fills it. With the default 3.dp,
        // the start is 2.55.dp and the end is 1.5.dp, all passed in pixels.
        path.verticalBrushStroke(size.height, size.width, size.width * 0.85f, size.width * 0.5f)
        translate(left = size.width / 2) {
            drawPath(path, color)
        }
    }
}

/**
 * 笔触装饰点
 */
@Composable
fun BrushDot(
    modifier: Modifier = Modifier,
    size: Dp = 6.dp,
    color: Color = InkWashTheme.colors.cinnabar,
    rotation: Float = -30f
) {
    Canvas(modifier = modifier.size(size)) {
        val path = Path()
        path.dotStroke(this.size.width)
        // Rotates the rest of this draw scope about the canvas center, the default pivot, and the
        // translate then puts the dot's origin at that same center.
        drawContext.transform.rotate(rotation)
        translate(left = this.size.width / 2, top = this.size.height / 2) {
            drawPath(path, color)
        }
    }
}
