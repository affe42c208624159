/*
 * Draws one circle in the given colour, by default sized to the canvas's shorter side.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * 绘制填满画布的圆点
 */
internal fun DrawScope.drawDiaohouDot(dotColor: Color) {
    drawCircle(color = dotColor)
}
