/*
 * Supplies the brushes for the ink-wash look: paper-toned vertical fills, a horizontal cinnabar
 * button fill, a bronze sweep and a radial cinnabar glow. Each property getter builds a new Brush
 * on every read. In cinnabarGlow the middle stop is 0.32 of centerAlpha, so the default 0.12 gives
 * about 0.038 before it fades to transparent.
 */
package com.evvorio.app.presentation.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * 墨韵渐变梯度集合
 */
object InkWashGradients {
    /**
     * An infinite endY stretches the three stops over the full height of whatever the brush fills.
     */
    val backgroundGradient: Brush
        @Composable
        get() = Brush.verticalGradient(
            colors = listOf(
                Color(0xFFF7F2EA),
                Color(0xFFFAF6EF),
                Color(0xFFF0EAE0)
            ),
            startY = 0f,
            endY = Float.POSITIVE_INFINITY
        )

    val cardGradient: Brush
        @Composable
        get() = Brush.verticalGradient(
            colors = listOf(
                Color(0xFFF0EAE0),
                Color(0xFFE8E0D4)
            )
        )

    /**
     * 朱印渐变
     * @param centerAlpha 中心点透明度，默认 0.12f
     */
    fun cinnabarGlow(centerAlpha: Float = 0.12f): Brush = Brush.radialGradient(
        colors = listOf(
            Color(0xFFB5422F).copy(alpha = centerAlpha),
            Color(0xFFB5422F).copy(alpha = centerAlpha * 0.32f),
            Color.Transparent
        )
    )

    /**
     * Putting the dark stop at both ends places the bright tone in the middle of the sweep.
     */
    val bronzeShimmer: Brush
        @Composable
        get() = Brush.linearGradient(
            colors = listOf(
                Color(0xFF7A6028),
                Color(0xFFC09840),
                Color(0xFF7A6028)
            )
        )

    val cinnabarButton: Brush
        @Composable
        get() = Brush.horizontalGradient(
            colors = listOf(
                Color(0xFFB5422F),
                Color(0xFFD46050)
            )
        )

    val elevatedSurface: Brush
        @Composable
        get() = Brush.verticalGradient(
            colors = listOf(
                Color(0xFFFFFFFF),
                Color(0xFFF5F0E8)
            )
        )
}
