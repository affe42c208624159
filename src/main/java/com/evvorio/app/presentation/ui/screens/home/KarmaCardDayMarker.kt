package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * Karma Card: marker circle for a single day.
 */
class KarmaCardDayMarker(
    private val dayActive: Boolean,
    private val colors: InkWashColors
) : (DrawScope) -> Unit {
    /**
     * Radius is half the shorter side, so the circle fits the canvas; a 12x8 area gets radius 4.
     */
    override fun invoke(canvas: DrawScope) {
        // dayActive selects a filled circle or a 1-pixel outline.
        if (dayActive) {
            // Small filled dot for "active today"
            canvas.drawCircle(
                color = colors.success.copy(alpha = 0.7f),
                radius = canvas.size.minDimension / 2
            )
        } else {
            // Hollow circle for "not yet"
            canvas.drawCircle(
                color = colors.inkWash.copy(alpha = 0.2f),
                radius = canvas.size.minDimension / 2,
                style = Stroke(width = 1f)
            )
        }
    }

}
