/*
 * Fades and lifts content in from a 0..1 progress value: alpha follows it, and the upward offset
 * shrinks to zero.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Lambda

// 逐行淡入上浮：alpha = lineIn；translationY = (1-lineIn) * 8dp。
internal class LineRevealGraphicsLambda(private val lineIn: State<Float>
) : Lambda<Unit>(1), Function1<GraphicsLayerScope, Unit> {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = lineIn.value
        // At lineIn 0.5 the offset is 4dp, converted to pixels with the layer's density.
        graphicsLayer.translationY = (1f - lineIn.value) * with(graphicsLayer) { 8.dp.toPx() }
    }
}
