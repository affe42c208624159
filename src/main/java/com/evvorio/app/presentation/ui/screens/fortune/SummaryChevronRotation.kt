package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

/** Applies the animated chevron angle as the layer's Z rotation. */
internal class SummaryChevronRotation(
    private val summaryChevron: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Reading the state inside the layer block updates rotation on redraw without recomposing
        // the caller.
        graphicsLayer.rotationZ = summaryChevron.value
    }
}
