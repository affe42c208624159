/*
 * Clips content to a left-anchored rectangle whose width is progress times the full width, so
 * raising progress from 0 to 1 uncovers it left to right.
 */
package com.evvorio.app.presentation.ui.components

/**
 * 按 [progress] 从左向右露出的矩形裁剪区域。
 */
internal class RevealClipShape(private val progress: Float) : androidx.compose.ui.graphics.Shape {
    /**
     * Example: width 200 with progress 0.25 gives Rect(0, 0, 50, height); layoutDirection is
     * ignored.
     */
    override fun createOutline(
        size: androidx.compose.ui.geometry.Size,
        layoutDirection: androidx.compose.ui.unit.LayoutDirection,
        density: androidx.compose.ui.unit.Density,
    ): androidx.compose.ui.graphics.Outline =
        androidx.compose.ui.graphics.Outline.Rectangle(
            androidx.compose.ui.geometry.Rect(0f, 0f, size.width * progress, size.height)
        )
}
