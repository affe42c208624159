/*
 * Draws one of four line-art tab icons, chosen by iconType, in the current color of an animated
 * State. The color is read on every call, and the stroke is 1.5 dp converted with the canvas
 * density. The Stats, Trend and Climate icons are built from drawLine and drawCircle calls scaled
 * to the canvas size, while the Relations icon hands each figure to PersonIconDrawer. Any other
 * iconType value draws nothing.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

internal class TabIconPainter(
    private val iconType: TabIconType,
    private val animatedTabColor: State<Color>
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // The color is read at draw time, so each invocation uses the latest animated color.
        val color = animatedTabColor.value
        val strokeWidth = with(canvas) { 1.5.dp.toPx() }
        when (iconType) {
            TabIconType.Stats -> {
                // The baseline sits half a stroke above the bottom so the whole stroke width stays
                // inside the canvas.
                val baseY = canvas.size.height - strokeWidth / 2
                canvas.drawLine(
                    color = color,
                    start = Offset(0f, baseY),
                    end = Offset(canvas.size.width, baseY),
                    strokeWidth = strokeWidth
                )
                // Three bars at 20, 50 and 80 percent of the width rise to 55, 30 and 15 percent
                // of the height, so each bar is taller than the last.
                canvas.drawLine(
                    color = color,
                    start = Offset(canvas.size.width * 0.2f, baseY),
                    end = Offset(canvas.size.width * 0.2f, canvas.size.height * 0.55f),
                    strokeWidth = strokeWidth
                )
                canvas.drawLine(
                    color = color,
                    start = Offset(canvas.size.width * 0.5f, baseY),
                    end = Offset(canvas.size.width * 0.5f, canvas.size.height * 0.3f),
                    strokeWidth = strokeWidth
                )
                canvas.drawLine(
                    color = color,
                    start = Offset(canvas.size.width * 0.8f, baseY),
                    end = Offset(canvas.size.width * 0.8f, canvas.size.height * 0.15f),
                    strokeWidth = strokeWidth
                )
            }
            TabIconType.Trend -> {
                // Five vertices rise from left to right, with a dip at the third point; the y
                // fractions are measured from the top, so 0.05 is near the top edge.
                val points = listOf(
                    Offset(0f,                    canvas.size.height * 0.80f),
                    Offset(canvas.size.width * 0.30f, canvas.size.height * 0.55f),
                    Offset(canvas.size.width * 0.50f, canvas.size.height * 0.65f),
                    Offset(canvas.size.width * 0.75f, canvas.size.height * 0.20f),
                    Offset(canvas.size.width,         canvas.size.height * 0.05f),
                )
                // Joins consecutive pairs, which gives four segments for five points.
                for (i in 0 until points.size - 1) {
                    canvas.drawLine(color, points[i], points[i + 1], strokeWidth)
                }
                val tip = points.last()
                val arrowLen = with(canvas) { 4.dp.toPx() }
                // The arrowhead is made of one line from the left and one from below, meeting at
                // the tip so that it points up and to the right.
                canvas.drawLine(color, Offset(tip.x - arrowLen, tip.y), tip, strokeWidth)
                canvas.drawLine(color, Offset(tip.x, tip.y + arrowLen), tip, strokeWidth)
            }
            TabIconType.Relations -> {
                // The center figure (2.5 dp head, 5 dp gap) is larger than the two side figures (2
                // dp and 4 dp), and all three stand at 95 percent of the height.
                val drawPerson = PersonIconDrawer(canvas, color, strokeWidth)
                drawPerson(
                    canvas.size.width * 0.5f,
                    canvas.size.height * 0.95f,
                    with(canvas) { 2.5.dp.toPx() },
                    with(canvas) { 5.dp.toPx() }
                )
                drawPerson(
                    canvas.size.width * 0.22f,
                    canvas.size.height * 0.95f,
                    with(canvas) { 2.dp.toPx() },
                    with(canvas) { 4.dp.toPx() }
                )
                drawPerson(
                    canvas.size.width * 0.78f,
                    canvas.size.height * 0.95f,
                    with(canvas) { 2.dp.toPx() },
                    with(canvas) { 4.dp.toPx() }
                )
            }
            TabIconType.Climate -> {
                val cx = canvas.size.width / 2f
                val cy = canvas.size.height / 2f
                // The ring radius depends on width only, so on a non-square canvas the ring is
                // sized by its width.
                val outerR = canvas.size.width * 0.30f
                canvas.drawCircle(
                    color = color,
                    radius = outerR,
                    center = Offset(cx, cy),
                    style = Stroke(width = strokeWidth)
                )
                // Eight rays at 45-degree steps each start 2 dp outside the ring and end 4.5 dp
                // outside it, drawn at 70 percent of the stroke width.
                for (i in 0..7) {
                    // Angle 0 points right, and because canvas y grows downward, 90 degrees points
                    // down.
                    val angle = Math.toRadians((i * 45.0f).toDouble()).toFloat()
                    val innerR = outerR + with(canvas) { 2.dp.toPx() }
                    val outerRay = outerR + with(canvas) { 4.5.dp.toPx() }
                    val x1 = cx + innerR * cos(angle)
                    val y1 = cy + innerR * sin(angle)
                    val x2 = cx + outerRay * cos(angle)
                    val y2 = cy + outerRay * sin(angle)
                    canvas.drawLine(
                        color = color,
                        start = Offset(x1, y1),
                        end = Offset(x2, y2),
                        strokeWidth = strokeWidth * 0.7f
                    )
                }
            }
            else -> {}
        }
    }
}
