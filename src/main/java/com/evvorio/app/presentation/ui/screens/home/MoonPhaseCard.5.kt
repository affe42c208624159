package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.ranges.coerceIn

@Composable
fun MoonIcon(
    phase: MoonPhaseCalculator.MoonPhase,
    iconSize: Dp,
    color: Color,
    moonAge: Double? = null,
) {
    Canvas(modifier = Modifier.size(iconSize)) {
        val cx = this.size.width / 2f
        val cy = this.size.height / 2f
        // Shrinking the radius to 85% leaves room for strokes centred on the rim to stay inside
        // the canvas.
        val r = minOf(this.size.width, this.size.height) / 2f * 0.85f
        val strokeW = 1.dp.toPx()
        val glowW = 1.5.dp.toPx()

        // This faint outline is always drawn, so the dark part of the disc stays visible.
        drawCircle(
            color = color.copy(alpha = 0.2f),
            radius = r,
            center = Offset(cx, cy),
            style = Stroke(strokeW),
        )

        if (moonAge != null) {
            // Phase-dependent crescent sizing using moon age (0–29.53 days)
            // Compute the position 0→1 across the synodic month.
            // 0 = new, 0.25 = first quarter, 0.5 = full, 0.75 = last quarter
            val synodic = 29.530588853
            // The remainder is taken twice so that a negative age also lands in 0..1. For example,
            // -1 day gives 28.53 / 29.53 ≈ 0.966, and 44.3 days gives about 0.5.
            val phase01 = ((moonAge % synodic) + synodic) % synodic / synodic

            val waxing = phase01 < 0.5
            // lit fraction for the crescent shape: 0 at new, 0.5 at a quarter, 1 at full
            val ellipseFracRaw = when {
                // At a quarter this yields 0.5, which drawMoonCrescent draws with a straight
                // terminator, the same as a half disc.
                phase01 < 0.5 -> (phase01 * 2.0).toFloat() // waxing: 0→1
                else -> ((1.0 - phase01) * 2.0).toFloat()  // waning: 1→0
            }

            // New and full moon come from the phase enum; other phases take side and size from moonAge
            when (phase) {
                MoonPhaseCalculator.MoonPhase.NEW_MOON -> {
                    drawCircle(
                        color = color.copy(alpha = 0.25f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Fill,
                    )
                }
                MoonPhaseCalculator.MoonPhase.FULL_MOON -> {
                    drawCircle(
                        color = color.copy(alpha = 0.9f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Fill,
                    )
                    drawCircle(
                        color = color.copy(alpha = 1.0f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Stroke(glowW),
                    )
                }
                else -> {
                    drawMoonCrescent(
                        cx = cx, cy = cy, r = r,
                        color = color,
                        rightIlluminated = waxing,
                        fraction = ellipseFracRaw,
                    )
                }
            }
        } else {
            when (phase) {
                MoonPhaseCalculator.MoonPhase.NEW_MOON -> {
                    drawCircle(
                        color = color.copy(alpha = 0.25f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Fill,
                    )
                }
                MoonPhaseCalculator.MoonPhase.FULL_MOON -> {
                    drawCircle(
                        color = color.copy(alpha = 0.9f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Fill,
                    )
                    drawCircle(
                        color = color.copy(alpha = 1.0f),
                        radius = r,
                        center = Offset(cx, cy),
                        style = Stroke(glowW),
                    )
                }
                // Without an age, each in-between phase uses a fixed lit fraction of 0.25, 0.5 or
                // 0.75.
                MoonPhaseCalculator.MoonPhase.WAXING_CRESCENT -> {
                    drawMoonCrescent(cx, cy, r, color, rightIlluminated = true, fraction = 0.25f)
                }
                MoonPhaseCalculator.MoonPhase.FIRST_QUARTER -> {
                    drawMoonHalf(cx, cy, r, color, rightIlluminated = true)
                }
                MoonPhaseCalculator.MoonPhase.WAXING_GIBBOUS -> {
                    drawMoonCrescent(cx, cy, r, color, rightIlluminated = true, fraction = 0.75f)
                }
                MoonPhaseCalculator.MoonPhase.WANING_GIBBOUS -> {
                    drawMoonCrescent(cx, cy, r, color, rightIlluminated = false, fraction = 0.75f)
                }
                MoonPhaseCalculator.MoonPhase.LAST_QUARTER -> {
                    drawMoonHalf(cx, cy, r, color, rightIlluminated = false)
                }
                MoonPhaseCalculator.MoonPhase.WANING_CRESCENT -> {
                    drawMoonCrescent(cx, cy, r, color, rightIlluminated = false, fraction = 0.25f)
                }
                else -> {}
            }
        }
    }
}

private fun DrawScope.drawMoonHalf(
    cx: Float, cy: Float, r: Float, color: Color, rightIlluminated: Boolean,
) {
    val rect = Rect(cx - r, cy - r, cx + r, cy + r)
    val path = Path().apply {
        if (rightIlluminated) {
            moveTo(cx, cy - r)
            arcTo(rect, -90f, 180f, false)
            // This line runs back up the vertical diameter, which forms the straight edge of the
            // half disc.
            lineTo(cx, cy - r)
        } else {
            moveTo(cx, cy - r)
            arcTo(rect, -90f, -180f, false)
            lineTo(cx, cy - r)
        }
        close()
    }
    drawPath(
        path = path,
        color = color.copy(alpha = 0.85f),
        style = Fill,
    )
    // The stroke is drawn over the fill, so both the rim and the terminator get a solid edge.
    drawPath(
        path = path,
        color = color.copy(alpha = 1.0f),
        style = Stroke(1.dp.toPx()),
    )
}

private fun DrawScope.drawMoonCrescent(
    cx: Float, cy: Float, r: Float, color: Color,
    rightIlluminated: Boolean, fraction: Float,
) {
    // Keeping the fraction away from 0 and 1 means a sliver always stays lit and a sliver always
    // stays dark. At exactly 0 or 1 the ellipse would match the rim.
    val clamped = fraction.coerceIn(0.02f, 0.98f)
    // The terminator is half an ellipse of width r·|cos(fraction·π)|. At 0.5 it is 0, a straight
    // line. At 0.25 or 0.75 it is about 0.707·r. At 0.02 it is about 0.998·r.
    val ellipseRx = r * kotlin.math.abs(cos(clamped * PI)).toFloat()
    // Below half lit, the ellipse arc bulges toward the lit edge and cuts out a crescent. From
    // half upward, it bulges the other way and adds to the half disc, giving a gibbous shape.
    val useHugeArc = clamped < 0.5f

    val rect = Rect(cx - r, cy - r, cx + r, cy + r)
    val ellipseRect = Rect(cx - ellipseRx, cy - r, cx + ellipseRx, cy + r)

    val path = Path().apply {
        moveTo(cx, cy - r)
        if (rightIlluminated) {
            arcTo(rect, -90f, 180f, false) // right half circle
            arcTo(ellipseRect, 90f, if (useHugeArc) -180f else 180f, false)
        } else {
            arcTo(rect, -90f, -180f, false) // left half circle
            arcTo(ellipseRect, 90f, if (useHugeArc) 180f else -180f, false)
        }
        close()
    }
    drawPath(
        path = path,
        color = color.copy(alpha = 0.85f),
        style = Fill,
    )
    drawPath(
        path = path,
        color = color.copy(alpha = 1.0f),
        style = Stroke(1.dp.toPx()),
    )
}
