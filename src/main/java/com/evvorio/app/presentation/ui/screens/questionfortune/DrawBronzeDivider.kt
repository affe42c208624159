/*
 * Draws one bronze horizontal rule across the whole draw area, centred vertically.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.evvorio.app.presentation.ui.theme.InkWashColors

internal fun DrawScope.drawBronzeDivider(colors: InkWashColors) {
    // Stroke width is 4 pixels, not dp, so the line looks thinner on denser screens.
    drawLine(
        color = colors.bronze,
        start = Offset(0f, size.height / 2f),
        end = Offset(size.width, size.height / 2f),
        strokeWidth = 4f
    )
}
