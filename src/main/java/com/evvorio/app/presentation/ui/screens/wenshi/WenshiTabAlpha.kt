/*
 * Graphics-layer block that fades only tab 2 by the love tab weight.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class WenshiTabAlpha(
    private val index: Int,
    private val loveTabWeight: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Clamped to 0..1, so a weight of 1.4 gives alpha 1.
        graphicsLayer.alpha = if (index == 2) loveTabWeight.value.coerceIn(0f, 1f) else 1f
    }
}
