/*
 * Drives a staggered entrance effect on a graphics layer by copying the stagger state's alpha and
 * vertical offset onto it.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.graphics.GraphicsLayerScope
import com.evvorio.app.presentation.ui.components.StaggeredItemState

/**
 * 首屏分层入场 GraphicsLayer 效果（第三份）：
 * alpha=stagger.alpha, translationY=stagger.offsetYDp。
 */
class EntriesStaggerGraphicsBlock internal constructor(
    private val stagger: StaggeredItemState
) : (GraphicsLayerScope) -> Unit {
    /**
     * Both values are read fresh from the stagger state on every call, not captured once.
     */
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.alpha = stagger.alpha
        graphicsLayer.translationY = stagger.offsetYDp
    }
}
