/*
 * Draws one thin, faint vertical line through the full height for each lunar marker, placed by
 * that marker's progress fraction of the width.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class MoonCycleMarkerLines(
    private val lunarMarkers: List<Pair<String, Float>>,
    private val trackColor: Color
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Only the fraction is read and the label string is ignored; for example, width 300px and
        // progress 0.25 give a line at x = 75.
        lunarMarkers.forEach { (_, progress) ->
            val x = scope.size.width * progress
            scope.drawLine(
                color = trackColor.copy(alpha = 0.4f),
                start = Offset(x, 0f),
                end = Offset(x, scope.size.height),
                strokeWidth = with(scope) { 1.dp.toPx() }
            )
        }
    }
}
