/*
 * Draws a closed ring just inside the drawing bounds in the element color at 70% alpha, as a
 * (DrawScope) -> Unit that can be handed to any draw lambda.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Draws a full ring in the element color, inset by half the stroke width.
 */
class ElementRingDrawer(private val elementColor: Color) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        with(canvas) {
        // The width is 3dp turned into pixels for the current density; a stroke is centered on its
        // path, so half of it would spill past the bounds without the inset below.
        val strokeWidth = 3.dp.toPx()
                                // The sweep of 360° from the top makes a full circle, so the start
                                // angle only fixes where the round caps meet. Insetting by half
                                // the stroke and shrinking the size by a whole stroke keeps the
                                // outer edge inside the box: in a 100px box with a 6px stroke, the
                                // 94px oval sits at (3,3) and its edge reaches exactly 0 to 100.
                                drawArc(
                                    color = elementColor.copy(alpha = 0.7f),
                                    startAngle = -90f,
                                    sweepAngle = 360f,
                                    useCenter = false,
                                    topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
                                    size = Size(
                                        size.width - strokeWidth,
                                        size.height - strokeWidth
                                    ),
                                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                                )
        }
    }
}
