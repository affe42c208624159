/*
 * Draws a vertically centred rule in the wood element colour as two 4-pixel segments, leaving an
 * open gap in the middle.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.evvorio.app.presentation.ui.theme.InkWashColors

internal fun DrawScope.drawElementWoodDivider(colors: InkWashColors) {
    drawLine(
        color = colors.elementWood,
        start = Offset(0f, size.height / 2f),
        end = Offset(size.width * 0.4f, size.height / 2f),
        strokeWidth = 4f
    )
    // The right segment starts at 60% of the width, so on a 200-pixel-wide area the gap runs from
    // x=80 to x=120.
    drawLine(
        color = colors.elementWood,
        start = Offset(size.width * 0.6f, size.height / 2f),
        end = Offset(size.width, size.height / 2f),
        strokeWidth = 4f
    )
}
