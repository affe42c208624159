/*
 * Draws a filled accent-coloured dot sized to the draw area, then a faint ring just outside it.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class MoonCycleAccentDot(
    private val accentColor: Color
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // The smaller side keeps the dot round in a non-square area, and drawCircle centres it by
        // default.
        val diameter = scope.size.minDimension
        scope.drawCircle(
            color = accentColor,
            radius = diameter / 2f
        )
        // The ring's radius is 2dp larger than the dot's, so in a square area it reaches past the
        // edges.
        scope.drawCircle(
            color = accentColor.copy(alpha = 0.3f),
            radius = diameter / 2f + with(scope) { 2.dp.toPx() },
            style = Stroke(width = with(scope) { 1.5f.dp.toPx() })
        )
    }
}
