/*
 * Draws a judgeColor circle centered in the canvas, with a radius of half its shorter side, for
 * use as a draw lambda.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class DiaohouCardCanvasLambda(private val judgeColor: Color) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.drawCircle(color = judgeColor)
    }
}
