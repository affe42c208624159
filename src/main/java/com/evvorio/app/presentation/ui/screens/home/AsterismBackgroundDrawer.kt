/*
 * Paints a night-sky scene onto a DrawScope in a single pass, back to front: scattered white dots,
 * an optional meteor, a two-layer band along milkyWayPath, a constellation outline, the mansion
 * stars and finally the text labels. All geometry arrives through the constructor. Only
 * meteorProgressReader and the breath readers are called during drawing, so each draw re-reads
 * their current values.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.drawText
import com.evvorio.app.presentation.ui.theme.InkWashColors
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * As a (DrawScope) -> Unit, an instance can be passed directly wherever a draw lambda is expected.
 * mansionOffsets, visibility and starBreathReaders are matched by index.
 */
internal class AsterismBackgroundDrawer(
    private val scatterOffsets: List<Pair<Offset, Float>>,
    private val meteorProgressReader: () -> Float,
    private val w: Float,
    private val h: Float,
    private val meteorStroke: Float,
    private val meteorHeadRadius: Float,
    private val meteorGlowRadius: Float,
    private val darkBackground: Boolean,
    private val colors: InkWashColors,
    private val milkyWayPath: Path,
    private val milkyGlowStroke: Float,
    private val milkyDashStroke: Float,
    private val milkyDashOn: Float,
    private val milkyDashOff: Float,
    private val bodyPath: Path,
    private val accent: Color,
    private val bodyStroke: Float,
    private val mansionOffsets: List<Offset>,
    private val mansionLabels: List<MansionLabelSpec>,
    private val scatterStarRadius: Float,
    private val visibility: List<Double>,
    private val starBreathReaders: List<() -> Float>,
    private val starBaseRadius: Float,
    private val starVisFactor: Float,
    private val starHaloOffset: Float,
    private val starStrokeWidth: Float
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Each pair is a position and its own alpha. All dots share scatterStarRadius.
        scatterOffsets.forEach { (offset, alpha) ->
            scope.drawCircle(
                color = Color.White.copy(alpha = alpha),
                radius = scatterStarRadius,
                center = offset
            )
        }

        // The meteor exists only while progress is below activeEnd. A progress at or above 0.36,
        // such as 1, draws no meteor.
        val mp = meteorProgressReader()
        val activeEnd = 0.36f
        if (mp < activeEnd) {
            // p rescales the active window to 0..1, and the sine half-wave makes the alpha fade in
            // and then out. Example: mp = 0.18 gives p = 0.5 and phase = 1, placing the head at
            // (0.415w, 0.30h).
            val p = mp / activeEnd
            val phase = sin((p * PI).toFloat())
            val startX = w * 0.05f
            val startY = h * 0.08f
            val endX = w * 0.78f
            val endY = h * 0.52f
            val mx = startX + (endX - startX) * p
            val my = startY + (endY - startY) * p
            val dx = endX - startX
            val dy = endY - startY
            val dist = sqrt(dx * dx + dy * dy)
            val tailLen = w * 0.26f
            // The tail end lies tailLen behind the head along the unit direction from start to
            // end, so the streak keeps a fixed length and angle.
            val tx = mx - (dx / dist) * tailLen
            val ty = my - (dy / dist) * tailLen
            val alpha = phase * 1f
            // The gradient runs from transparent at the tail to the head alpha, so the streak
            // fades out behind the head.
            scope.drawLine(
                brush = Brush.linearGradient(
                    colors = listOf(Color.Transparent, Color.White.copy(alpha = alpha)),
                    start = Offset(tx, ty),
                    end = Offset(mx, my)
                ),
                start = Offset(tx, ty),
                end = Offset(mx, my),
                strokeWidth = meteorStroke,
                cap = StrokeCap.Round
            )
            scope.drawCircle(
                color = Color.White.copy(alpha = alpha),
                radius = meteorHeadRadius,
                center = Offset(mx, my)
            )
            // The glow is wider than the head and drawn at 30% of the phase.
            scope.drawCircle(
                color = Color.White.copy(alpha = phase * 0.3f),
                radius = meteorGlowRadius,
                center = Offset(mx, my)
            )
        }

        // Dark backgrounds use a fixed colour with stronger alphas, while light backgrounds use
        // the theme's elementWater.
        val milkyWayGlowAlpha = if (darkBackground) 0.12f else 0.08f
        val milkyWayDashAlpha = if (darkBackground) 0.55f else 0.4f
        val waterBase = if (darkBackground) Color(0xFF3E5C6C) else colors.elementWater
        // The same path is stroked twice: first a wide, faint glow, then a narrower dashed line on
        // top of it.
        scope.drawPath(
            path = milkyWayPath,
            color = waterBase.copy(alpha = milkyWayGlowAlpha),
            style = Stroke(width = milkyGlowStroke, cap = StrokeCap.Round)
        )
        scope.drawPath(
            path = milkyWayPath,
            color = waterBase.copy(alpha = milkyWayDashAlpha),
            style = Stroke(
                width = milkyDashStroke,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(milkyDashOn, milkyDashOff))
            )
        )

        val bodyAlpha = if (darkBackground) 0.30f else 0.35f
        scope.drawPath(
            path = bodyPath,
            color = accent.copy(alpha = bodyAlpha),
            style = Stroke(width = bodyStroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
        )

        val invisibleStarColor = if (darkBackground) Color.White else colors.inkMist
        mansionOffsets.forEachIndexed { index, center ->
            val vis = if (index in visibility.indices) visibility[index] else 0.0
            // Only stars above 0.5 visibility call their breath reader; all others use a constant
            // 1.
            val breath = if (vis > 0.5) starBreathReaders[index]() else 1f
            // Brightness grows linearly from 0.15 at vis 0 to 1.0 at vis 1.
            val brightness = 0.85f * vis.toFloat() + 0.15f
            val intensity = brightness * breath
            val starColor = if (vis > 0.5) accent else invisibleStarColor
            val coreRadius = starBaseRadius + vis.toFloat() * starVisFactor
            // A visible star's halo follows breath alone: breath 0.85 gives 0.15 * 0.67 + 0.15 ≈
            // 0.25. A dim star's halo is 30% of its intensity, so vis 0 gives 0.045.
            val haloAlpha = if (vis > 0.5) ((breath - 0.7f) * 0.67f + 0.15f) else intensity * 0.30f
            // The halo, at 2.5 times the core radius, is drawn first so the core and the ring
            // paint over it.
            scope.drawCircle(
                color = starColor.copy(alpha = haloAlpha),
                radius = coreRadius * 2.5f,
                center = center,
                style = Fill
            )
            scope.drawCircle(color = starColor.copy(alpha = intensity), radius = coreRadius, center = center, style = Fill)
            // The outline ring sits starHaloOffset outside the core, at 60% of the core's alpha.
            scope.drawCircle(
                color = starColor.copy(alpha = intensity * 0.6f),
                radius = coreRadius + starHaloOffset,
                center = center,
                style = Stroke(width = starStrokeWidth)
            )
        }

        // The labels are drawn last, so the text stays above every sky element.
        mansionLabels.forEach { spec ->
            scope.drawText(spec.layout, topLeft = spec.topLeft, color = spec.color)
        }
    }
}
