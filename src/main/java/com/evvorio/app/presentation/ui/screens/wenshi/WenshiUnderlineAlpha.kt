/*
 * Graphics-layer block copying the underline alpha state onto the layer.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class WenshiUnderlineAlpha(
    private val underlineAlpha: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Used as given, with none of the 0..1 clamping the tab alpha applies.
        graphicsLayer.alpha = underlineAlpha.value
    }
}
