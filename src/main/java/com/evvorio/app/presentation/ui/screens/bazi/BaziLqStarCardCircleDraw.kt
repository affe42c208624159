/*
 * Supplies a draw lambda that fills a circle using drawCircle's defaults, centered with radius
 * half the shorter side, so a 12×12 dp canvas gives 6 dp.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal typealias BaziLqStarCardCircleDraw = DrawScope.() -> Unit

// Filled dot in the accent color, sized to the canvas
internal fun lqStarCardCircleDraw(accentColor: Color): BaziLqStarCardCircleDraw = {
    drawCircle(color = accentColor)
}
