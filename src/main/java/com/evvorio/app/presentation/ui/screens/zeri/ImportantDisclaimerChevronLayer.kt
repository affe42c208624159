/*
 * Rotates a chevron about the Z axis by the value in chevronRotation. The state is read inside the
 * layer block, so rotation changes redraw the layer without recomposing.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ImportantDisclaimerChevronLayer(
    private val chevronRotation: State<Float>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(p1: GraphicsLayerScope) {
        p1.rotationZ = chevronRotation.value
    }
}
