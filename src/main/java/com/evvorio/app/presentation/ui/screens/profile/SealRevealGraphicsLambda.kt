/*
 * Copies sealIn into the layer's alpha. Reading the state inside the layer block lets changes
 * update the layer without recomposing the content.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.jvm.internal.Lambda

// 朱印淡入：alpha = sealIn
internal class SealRevealGraphicsLambda(private val sealIn: State<Float>
) : Lambda<Unit>(1), Function1<GraphicsLayerScope, Unit> {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = sealIn.value
    }
}
