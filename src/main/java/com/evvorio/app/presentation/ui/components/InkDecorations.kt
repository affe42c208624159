/*
 * Draws four small ink-style decorations on a Compose Canvas: a taiji symbol, a bamboo stalk,
 * layered mountains with mist, and rows of waves. Each composable sizes its Canvas to a square of
 * the given Dp. Every coordinate is a fraction of the canvas width or height, so the shapes scale
 * with size. Default colors are read from InkWashTheme.colors during composition. Count parameters
 * are clamped with coerceIn, so out-of-range values fall to the nearest limit.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkWashTheme

@Composable
fun TaijiDecoration(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    yinColor: Color = InkWashTheme.colors.inkDense,
    yangColor: Color = InkWashTheme.colors.paperNew,
    strokeWidth: Dp = 1.5.dp
) {
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val cx = w / 2f
        val cy = h / 2f
        // Subtracting the full stroke width keeps the outline, which extends half a stroke past r,
        // inside the canvas; at 32px and a 1.5px stroke, r is 16 - 1.5 = 14.5px.
        val r = (minOf(w, h) / 2f) - strokeWidth.toPx()
        val sw = strokeWidth.toPx()

        // This first outline is partly covered by the fills that follow.
        drawCircle(
            color = yinColor,
            radius = r,
            center = Offset(cx, cy),
            style = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
        )

        // Each half: outer semicircle, then two half-size arcs forming the S-curve
        val yinPath = Path().apply {
            moveTo(cx, cy - r)
            // Angles are in degrees, with 0 at three o'clock and positive sweeps running clockwise
            // on the y-down canvas, so this sweep traces the right semicircle from top to bottom.
            arcTo(Rect(cx - r, cy - r, cx + r, cy + r), -90f, 180f, false)
            // From the bottom point, a counterclockwise sweep of the lower half-size circle bulges
            // right and ends at the center. The next arc then bulges left up to the top, which
            // together form the S-curve.
            arcTo(Rect(cx - r / 2f, cy, cx + r / 2f, cy + r), 90f, -180f, false)
            arcTo(Rect(cx - r / 2f, cy - r, cx + r / 2f, cy), 90f, 180f, false)
            close()
        }
        drawPath(yinPath, yinColor, style = Fill)

        val yangPath = Path().apply {
            moveTo(cx, cy - r)
            // The negative sweep traces the left semicircle instead. The same two S-curve arcs
            // follow, so both halves share one boundary and fill the circle between them.
            arcTo(Rect(cx - r, cy - r, cx + r, cy + r), -90f, -180f, false)
            arcTo(Rect(cx - r / 2f, cy, cx + r / 2f, cy + r), 90f, -180f, false)
            arcTo(Rect(cx - r / 2f, cy - r, cx + r / 2f, cy), 90f, 180f, false)
            close()
        }
        drawPath(yangPath, yangColor, style = Fill)

        // Each dot sits at the center of a half-size circle and uses the opposite half's color;
        // with r = 14.5 its radius is about 1.74px.
        val dotR = r * 0.12f
        drawCircle(color = yangColor, radius = dotR, center = Offset(cx, cy - r / 2f))
        drawCircle(color = yinColor, radius = dotR, center = Offset(cx, cy + r / 2f))

        // Redraw the outline on top of the filled halves
        drawCircle(
            color = yinColor,
            radius = r,
            center = Offset(cx, cy),
            style = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
        )
    }
}

@Composable
fun BambooDecoration(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = InkWashTheme.colors.bronzeMuted,
    strokeWidth: Dp = 1.5.dp,
    leafCount: Int = 3
) {
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val sw = strokeWidth.toPx()

        // The stem sits at 40% of the width and spans 8% to 92% of the height; node ticks are
        // drawn 1.5 times the stroke and leaf stems 1.2 times.
        val mainStemX = w * 0.4f
        drawLine(
            color = color,
            start = Offset(mainStemX, h * 0.08f),
            end = Offset(mainStemX, h * 0.92f),
            strokeWidth = sw * 1.2f,
            cap = StrokeCap.Round
        )

        val nodeY1 = h * 0.35f
        val nodeY2 = h * 0.65f
        val nodeWidth = w * 0.12f

        drawLine(
            color = color,
            start = Offset(mainStemX - nodeWidth / 2f, nodeY1),
            end = Offset(mainStemX + nodeWidth / 2f, nodeY1),
            strokeWidth = sw * 1.5f,
            cap = StrokeCap.Round
        )
        drawLine(
            color = color,
            start = Offset(mainStemX - nodeWidth / 2f, nodeY2),
            end = Offset(mainStemX + nodeWidth / 2f, nodeY2),
            strokeWidth = sw * 1.5f,
            cap = StrokeCap.Round
        )

        // Each leaf: (node y, horizontal direction, vertical curve factor)
        listOf(
            Triple(nodeY1, 1f, 0.7f),
            Triple(nodeY1, 1f, -0.5f),
            Triple(nodeY2, -0.8f, -0.6f)
        ).take(leafCount.coerceIn(2, 4)).forEach { (nodeY, dir, curve) ->
            val leafPath = Path().apply {
                // take never returns more than the three listed entries, so a leafCount of 3 or
                // more draws three leaves and anything below 2 draws two. Each leaf starts on the
                // stem at its node.
                val startX = mainStemX
                val startY = nodeY
                // The sign of dir picks the side and curve sets the vertical reach, negative
                // meaning upward; with w = 32 and dir = -0.8, the tip lands 8.96px left of the
                // stem.
                val endX = mainStemX + w * 0.35f * dir
                val endY = nodeY + h * 0.18f * curve

                moveTo(startX, startY)
                // Two quadratic curves share both endpoints, but their control points are pushed
                // to opposite sides and set at 30% and 70% of the drop, which outlines a stroked
                // leaf.
                quadraticBezierTo(
                    startX + (endX - startX) * 0.5f + w * 0.05f * curve,
                    startY + (endY - startY) * 0.3f,
                    endX, endY
                )
                // Restarting at the stem makes the second edge begin at the base rather than at
                // the tip.
                moveTo(startX, startY)
                quadraticBezierTo(
                    startX + (endX - startX) * 0.5f - w * 0.05f * curve,
                    startY + (endY - startY) * 0.7f,
                    endX, endY
                )
            }
            drawPath(
                path = leafPath,
                color = color,
                style = Stroke(width = sw, cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
        }
    }
}

@Composable
fun MountainMistDecoration(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = InkWashTheme.colors.inkWash,
    layers: Int = 3
) {
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val layerCount = layers.coerceIn(2, 4)

        for (i in 0 until layerCount) {
            // With at least two layers, the divisor is never zero; three layers give factors 0,
            // 0.5 and 1.
            val layerFactor = i.toFloat() / (layerCount - 1)
            // Later layers sit lower, with a base from 40% to 85% of the height, and flatter, with
            // a peak from 25% to 15%.
            val baseY = h * (0.4f + layerFactor * 0.45f)
            val peakHeight = h * (0.25f - layerFactor * 0.1f)

            val mountainPath = Path().apply {
                moveTo(0f, baseY)
                // For layer 2 of 3, the first peak lands at 0.2 + 0.075 + 0.2 = 0.475 of the
                // width.
                val peak1X = w * (0.2f + layerFactor * 0.15f + i * 0.1f)
                cubicTo(
                    peak1X * 0.4f, baseY,
                    peak1X * 0.7f, baseY - peakHeight,
                    peak1X, baseY - peakHeight * 0.9f
                )
                val peak2X = w * (0.55f + layerFactor * 0.1f)
                cubicTo(
                    (peak1X + peak2X) / 2f, baseY - peakHeight * 0.4f,
                    peak2X * 0.85f, baseY - peakHeight * 0.7f,
                    peak2X, baseY - peakHeight * 0.6f
                )
                // The outline ends at the right edge on its base line and is stroked, never closed
                // or filled.
                cubicTo(
                    (peak2X + w) / 2f, baseY - peakHeight * 0.2f,
                    w * 0.85f, baseY,
                    w, baseY
                )
            }

            // Opacity rises from 0.2 to 0.8, and stroke width from 1.2 to 2.0 pixels, toward the
            // lower layers.
            val alpha = 0.2f + layerFactor * 0.6f
            drawPath(
                path = mountainPath,
                color = color.copy(alpha = alpha),
                style = Stroke(width = 1.2f + layerFactor * 0.8f, cap = StrokeCap.Round)
            )
        }

        val mistStrokeWidth = 0.8f
        val mistStroke = Stroke(width = mistStrokeWidth, cap = StrokeCap.Round)
        // Both mist wisps sit near 55% of the height; the second is shifted right and down and is
        // drawn a little fainter.
        val mistY = h * 0.55f

        val mistPath1 = Path().apply {
            moveTo(w * 0.1f, mistY)
            cubicTo(
                w * 0.2f, mistY - h * 0.02f,
                w * 0.3f, mistY + h * 0.02f,
                w * 0.4f, mistY
            )
        }
        drawPath(
            path = mistPath1,
            color = color.copy(alpha = 0.25f),
            style = mistStroke
        )

        val mistPath2 = Path().apply {
            moveTo(w * 0.5f, mistY + h * 0.08f)
            cubicTo(
                w * 0.6f, mistY + h * 0.06f,
                w * 0.7f, mistY + h * 0.1f,
                w * 0.85f, mistY + h * 0.07f
            )
        }
        drawPath(
            path = mistPath2,
            color = color.copy(alpha = 0.2f),
            style = mistStroke
        )
    }
}

@Composable
fun WaveDecoration(
    modifier: Modifier = Modifier,
    size: Dp = 32.dp,
    color: Color = InkWashTheme.colors.bronzeMuted,
    strokeWidth: Dp = 1.dp,
    waveRows: Int = 3
) {
    Canvas(modifier = modifier.size(size)) {
        val w = this.size.width
        val h = this.size.height
        val sw = strokeWidth.toPx()
        val rows = waveRows.coerceIn(2, 5)

        // Dividing by rows + 0.5 leaves half a spacing below the last row; with h = 32 and 3 rows,
        // the baselines fall at about 9.1, 18.3 and 27.4.
        val rowSpacing = h / (rows + 0.5f)
        val waveWidth = w / 4f

        for (row in 0 until rows) {
            val baseY = rowSpacing * (row + 1)
            // Alternate rows are shifted by half a wave
            val offset = if (row % 2 == 0) 0f else waveWidth / 2f
            // For 3 rows, opacity goes 0.4, 0.57, 0.73, so lower rows are darker.
            val alpha = 0.4f + row.toFloat() / rows * 0.5f

            // Starting one wave left of the origin and running past w + waveWidth lets shifted
            // rows still reach both edges.
            var x = -waveWidth + offset
            while (x < w + waveWidth) {
                val wavePath = Path().apply {
                    moveTo(x, baseY)
                    // Both control points rise 0.6 of a row spacing, and each arch ends where the
                    // next one starts.
                    cubicTo(
                        x + waveWidth * 0.25f, baseY - rowSpacing * 0.6f,
                        x + waveWidth * 0.75f, baseY - rowSpacing * 0.6f,
                        x + waveWidth, baseY
                    )
                }
                drawPath(
                    path = wavePath,
                    color = color.copy(alpha = alpha),
                    style = Stroke(width = sw, cap = StrokeCap.Round)
                )
                x += waveWidth
            }
        }
    }
}
