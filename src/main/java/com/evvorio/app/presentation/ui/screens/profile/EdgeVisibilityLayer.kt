package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

// Fades in with the edge reveal and centers the layer on its position
internal class EdgeVisibilityLayer(
    private val edgeVis: Float,
    private val reveal: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        // This uses the same 0.75..1 reveal window as the drawn edges, so the layer fades in
        // together with them.
        layer.alpha = edgeVis * ((reveal.value - 0.75f) * 4f).coerceIn(0f, 1f)
        // Shifting by half the size centers the layer on its placement point.
        layer.translationX = -layer.size.width / 2f
        layer.translationY = -layer.size.height / 2f
    }
}
