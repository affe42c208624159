/*
 * Clips content to a circle centered in its bounds, with a radius scaled by progress, so at 1 the
 * circle reaches every corner; each outline call rebuilds the path from the current size.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.hypot

internal class CircularRevealShape(
    private val progress: Float
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val centerX = size.width / 2
        val centerY = size.height / 2
        // 计算最大半径（从中心到角落的距离）
        val maxRadius = hypot(size.width, size.height) / 2
        // Example: 300×400 gives maxRadius 250, so progress 0.5 yields radius 125 and oval bounds
        // 25,75 to 275,325.
        val radius = maxRadius * progress
        
        val path = Path()
        val bounds = Rect(
            left = centerX - radius,
            top = centerY - radius,
            right = centerX + radius,
            bottom = centerY + radius
        )
        path.addOval(bounds)
        // A generic outline is needed to carry an arbitrary path.
        return Outline.Generic(path)
    }
}
