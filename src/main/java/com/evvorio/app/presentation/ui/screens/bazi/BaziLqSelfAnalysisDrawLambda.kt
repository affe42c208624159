/*
 * Builds the draw lambda for a self-analysis progress bar. The State is read only inside the
 * lambda body, so its value is taken each time the bar is drawn, not when the lambda is built.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * Draw lambdas run with DrawScope as their receiver, which supplies size and the pixel conversion.
 */
internal typealias BaziLqSelfAnalysisDrawLambda = DrawScope.() -> Unit

// Progress bar: faint rounded track, then a gradient fill scaled by the animated progress
internal fun lqSelfAnalysisProgressDraw(
    accentColor: Color,
    animatedProgress: State<Float>
): BaziLqSelfAnalysisDrawLambda = {
    val corner = 4
    drawRoundRect(
        color = accentColor.copy(alpha = 0.1f),
        cornerRadius = CornerRadius(corner.dp.toPx())
    )
    if (animatedProgress.value > 0f) {
        // The fill width is the track width times the progress, so a 200 px track at 0.25 gets a
        // 50 px fill. The guard above skips drawing entirely when progress is zero.
        drawRoundRect(
            brush = Brush.horizontalGradient(
                listOf(accentColor.copy(alpha = 0.5f), accentColor)
            ),
            size = Size(size.width * animatedProgress.value, size.height),
            cornerRadius = CornerRadius(corner.dp.toPx())
        )
    }
}
