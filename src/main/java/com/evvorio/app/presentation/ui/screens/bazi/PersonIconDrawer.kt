/*
 * Draws a simple person figure, a head circle above a vertical body line, onto a fixed DrawScope.
 * TabIconPainter calls it three times for the Relations icon.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class PersonIconDrawer(
    private val scope: DrawScope,
    private val iconColor: Color,
    private val strokeW: Float
) : (Float, Float, Float, Float) -> Unit {
    override fun invoke(x: Float, bottom: Float, radius: Float, gap: Float) {
        // The head sits wholly above shoulderY because its center is one radius higher: bottom 40,
        // gap 5 and radius 2.5 put the center at 32.5.
        val shoulderY = bottom - gap
        scope.drawCircle(
            color = iconColor,
            radius = radius,
            center = Offset(x, shoulderY - radius)
        )
        // The body starts 0.3 radius below the head and runs down to bottom.
        scope.drawLine(
            color = iconColor,
            start = Offset(x, shoulderY + radius * 0.3f),
            end = Offset(x, bottom),
            strokeWidth = strokeW
        )
    }
}
