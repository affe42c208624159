/*
 * Fades a layer in with the same staggered ramp the drawer uses for nodes: reveal*(nodeCount+2)
 * minus index, clamped to 0..1.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class NodeFadeLayer(
    private val reveal: State<Float>,
    private val nodeCount: Int,
    private val index: Int
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.alpha = (reveal.value * (nodeCount + 2) - index).coerceIn(0f, 1f)
    }
}
