/*
 * Holds a draw callback that fills its whole canvas area with a circle in the mood colour.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class MoodBadgeCircle(
    private val moodColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Half the shorter side gives the largest circle that fits. For a 40 by 30 canvas, the
        // radius is 15.
        drawScope.drawCircle(
            color = moodColor,
            radius = drawScope.size.minDimension / 2,
        )
    }
}
