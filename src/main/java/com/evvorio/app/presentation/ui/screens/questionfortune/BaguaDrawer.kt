/*
 * Draws a rotating bagua emblem into a Compose DrawScope: a ring and a central dot stay fixed, and
 * then the trigrams from TRIGRAM_YAO_LINES are drawn around the center under a rotation of
 * baguaRotate degrees. baguaBreath scales the alpha of everything drawn, so an animated value
 * passed in makes the whole emblem fade in and out together. Every size is a fraction of the
 * canvas's shorter side, so the emblem scales with whatever box it is given.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Is used as a draw lambda; the three values are fixed per instance, so a new drawer is needed
 * when the breath or rotation value changes.
 */
internal class BaguaDrawer(
    private val infoColor: Color,
    private val baguaBreath: Float,
    private val baguaRotate: Float,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val center = Offset(canvas.size.width / 2f, canvas.size.height / 2f)
        // The radius is half the shorter side, so on a 300×200 box it is 100px and the emblem fits
        // the height.
        val outerRadius = canvas.size.minDimension / 2f
        val yinRadius = outerRadius * 0.16f

        // The ring and dot are drawn before the rotation is applied, so they never turn.
        canvas.drawCircle(
            color = infoColor.copy(alpha = 0.45f * baguaBreath),
            radius = yinRadius,
            center = center,
            style = Stroke(width = with(canvas) { 1.6.dp.toPx() }),
        )
        canvas.drawCircle(
            color = infoColor.copy(alpha = 0.9f * baguaBreath),
            radius = outerRadius * 0.05f,
            center = center,
        )

        // The canvas state is saved before rotating so that the restore below undoes the rotation
        // for anything drawn afterwards.
        val compositeCanvas = canvas.drawContext.canvas
        val previousBounds = canvas.drawContext.size
        compositeCanvas.save()
        // The rotation is in degrees about the emblem center, so the ring of trigrams turns as a
        // whole without moving its center.
        canvas.drawContext.transform.rotate(baguaRotate, center)

        // One trigram every 45 degrees around the center
        val trigramYaoLines = TRIGRAM_YAO_LINES.values.toList()
        trigramYaoLines.forEachIndexed { index, yaoLines ->
            val angle = (index * 45f) * PI.toFloat() / 180f
            val cosA = cos(angle)
            val sinA = sin(angle)
            // The vector (-sin, cos) is perpendicular to the radius, so each yao is drawn across
            // the spoke rather than along it; at angle 0 it is (0, 1), a vertical line.
            val perpCos = -sinA
            val perpSin = cosA

            yaoLines.forEachIndexed { yaoIndex, isYang ->
                val baseR = outerRadius * (0.48f + yaoIndex * 0.17f)
                val cx = center.x + baseR * cosA
                val cy = center.y + baseR * sinA
                val halfLen = outerRadius * 0.13f
                // Line alpha runs from 0.3 at breath 0 to 0.7 at breath 1, so the trigrams never
                // vanish completely.
                val lineColor = infoColor.copy(alpha = 0.3f + 0.4f * baguaBreath)
                val strokeWidth = with(canvas) { 1.8.dp.toPx() }

                // A yang yao is one solid line of length 2 × halfLen centred on (cx, cy).
                if (isYang) {
                    canvas.drawLine(
                        color = lineColor,
                        start = Offset(
                            cx - perpCos * halfLen,
                            cy - perpSin * halfLen,
                        ),
                        end = Offset(
                            cx + perpCos * halfLen,
                            cy + perpSin * halfLen,
                        ),
                        strokeWidth = strokeWidth,
                        cap = StrokeCap.Round,
                    )
                } else {
                    // A yin yao is two segments with an empty middle of 2 × gap; with a radius of
                    // 100px, halfLen is 13px and the hole is about 4.7px wide.
                    val gap = halfLen * 0.18f
                    canvas.drawLine(
                        color = lineColor,
                        start = Offset(
                            cx - perpCos * halfLen,
                            cy - perpSin * halfLen,
                        ),
                        end = Offset(
                            cx - perpCos * gap,
                            cy - perpSin * gap,
                        ),
                        strokeWidth = strokeWidth,
                        cap = StrokeCap.Round,
                    )
                    canvas.drawLine(
                        color = lineColor,
                        start = Offset(
                            cx + perpCos * gap,
                            cy + perpSin * gap,
                        ),
                        end = Offset(
                            cx + perpCos * halfLen,
                            cy + perpSin * halfLen,
                        ),
                        strokeWidth = strokeWidth,
                        cap = StrokeCap.Round,
                    )
                }
            }
        }

        // Restoring the canvas here pairs with the save above; the drawContext size captured
        // before rotating is then written back.
        compositeCanvas.restore()
        canvas.drawContext.size = previousBounds
    }
}
