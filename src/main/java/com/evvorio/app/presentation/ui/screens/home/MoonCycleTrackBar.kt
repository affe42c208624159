/*
 * Draws a pill-shaped progress bar: a faint full-width track, then an accent fill whose width
 * follows the animated progress fraction. Both shapes share the full height and the same corner
 * radius, and the value is read from the State on each draw call.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class MoonCycleTrackBar(
    private val trackColor: Color,
    private val accentColor: Color,
    private val animatedProgress: State<Float>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val trackHeight = scope.size.height
        // Half the height as the radius turns both ends into semicircles.
        val cornerRadius = CornerRadius(trackHeight / 2)

        scope.drawRoundRect(
            color = trackColor.copy(alpha = 0.25f),
            topLeft = Offset.Zero,
            size = Size(scope.size.width, trackHeight),
            cornerRadius = cornerRadius
        )

        // Drawn after the track so it lies on top; on a 200px bar, progress 0.6 gives a 120px
        // fill.
        scope.drawRoundRect(
            color = accentColor.copy(alpha = 0.5f),
            topLeft = Offset.Zero,
            size = Size(scope.size.width * animatedProgress.value, trackHeight),
            cornerRadius = cornerRadius
        )
    }
}
