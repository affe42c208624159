/*
 * Applies a staggered entrance effect by setting a graphics layer's alpha and vertical translation
 * from the stagger state's current values.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.graphics.GraphicsLayerScope
import com.evvorio.app.presentation.ui.components.StaggeredItemState

/**
 * 首屏分层入场 GraphicsLayer 效果（第一份）：
 * alpha=stagger.alpha, translationY=stagger.offsetYDp。
 */
class HeaderStaggerGraphicsBlock internal constructor(
    private val stagger: StaggeredItemState
) : (GraphicsLayerScope) -> Unit {
    /**
     * The stagger state is read on each invocation, so the layer follows its latest values.
     */
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = stagger.alpha
        graphicsLayer.translationY = stagger.offsetYDp
    }
}
