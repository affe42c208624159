/*
 * Draws a moon on a canvas in four layers: a radial glow whose alpha comes from moonGlow, a nearly
 * opaque disc, a shadow disc clipped to the moon's outline and slid sideways by the phase, and a
 * thin outline. displayAge is clamped to 0..synodicMonth and turned into a phase ratio, and that
 * ratio sets the shadow offset.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

// 月相绘制（铜盘 + 暗部阴影 + 月晕）
internal class MoonPhaseDrawLambda(
    private val moonColor: Color,
    private val displayAge: Animatable<Float, AnimationVector1D>,
    private val synodicMonth: Float,
    private val moonGlow: State<Float>,
    private val shadowColor: Color
) : Lambda<Unit>(1), Function1<DrawScope, Unit> {
    override fun invoke(canvas: DrawScope) {
        // The radius comes from the smaller side, so the disc fits a canvas that is not square.
        val r = canvas.size.minDimension / 2f
        val cx = canvas.size.width / 2f
        val cy = canvas.size.height / 2f
        val center = Offset(cx, cy)

        // 月晕（微呼吸发光）
        val glowColors = listOf(
            moonColor.copy(alpha = moonGlow.value),
            Color.Transparent
        )
        // The glow spans 1.6 radii and fades to transparent at its edge.
        canvas.drawCircle(
            brush = Brush.radialGradient(
                colors = glowColors,
                center = center,
                radius = r * 1.6f
            ),
            radius = r * 1.6f,
            center = center
        )

        // 月面铜盘（半透明铜色底）
        canvas.drawCircle(
            color = moonColor.copy(alpha = 0.92f),
            radius = r,
            center = center
        )

        // 暗部：深色圆形遮罩，按盈虚比例从新月全覆盖向满月完全露出推移
        val phaseRatio = (displayAge.value.coerceIn(0f, synodicMonth) / synodicMonth)
        // The offset runs from 0 to -2r over the first half and from 2r back to 0 over the second.
        // For example, ratio 0.25 gives -r, ratio 0.5 gives -2r (the shadow no longer overlaps, so
        // the moon is fully lit), and ratio 0.75 gives r.
        val shadowDx = if (phaseRatio <= 0.5f) {
            -r * 4f * phaseRatio
        } else {
            r * 4f * (1f - phaseRatio)
        }

        val clipPath = Path().apply {
            addOval(
                Rect(
                    cx - r, cy - r, cx + r, cy + r
                )
            )
        }
        // Intersect clipping to the moon's oval keeps the shifted shadow from spilling outside the
        // disc.
        canvas.clipPath(clipPath, ClipOp.Intersect) {
            // 绘制深色圆偏移遮住部分月面
            drawCircle(
                color = shadowColor,
                radius = r,
                center = Offset(cx + shadowDx, cy)
            )
        }

        // 细边框
        canvas.drawCircle(
            color = moonColor.copy(alpha = 0.3f),
            radius = r,
            center = center,
            style = Stroke(width = with(canvas) { 1.dp.toPx() })
        )
    }
}
