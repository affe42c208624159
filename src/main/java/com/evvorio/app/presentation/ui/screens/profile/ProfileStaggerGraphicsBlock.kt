/*
 * Sets a graphics layer's alpha and vertical translation from the stagger state, giving a
 * staggered entrance effect that tracks the state's current values.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.graphics.GraphicsLayerScope
import com.evvorio.app.presentation.ui.components.StaggeredItemState

/**
 * 首屏分层入场 GraphicsLayer 效果（第二份）：
 * alpha=stagger.alpha, translationY=stagger.offsetYDp。
 */
class ProfileStaggerGraphicsBlock internal constructor(
    private val stagger: StaggeredItemState
) : (GraphicsLayerScope) -> Unit {
    /**
     * Values come from the stagger state at call time rather than being stored in this block.
     */
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = stagger.alpha
        graphicsLayer.translationY = stagger.offsetYDp
    }
}
